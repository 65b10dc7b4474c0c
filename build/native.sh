#!/usr/bin/env bash
# Builds the native crypto stand-ins (stubs/crypto) for this machine (x86_64 or arm64):
#   build/native.sh OUTDIR  ->  OUTDIR/libMobileCryptoX.so, OUTDIR/libMobileCryptoM.so
# Needs gcc, libssl-dev and a JDK whose javac is on PATH.
set -euo pipefail
[ $# -eq 1 ] || { echo "usage: $0 OUTDIR" >&2; exit 2; }
src="$(cd "$(dirname "${BASH_SOURCE[0]}")/../stubs/crypto" && pwd)"
JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
mkdir -p "$1"
flags=(-shared -fPIC -O2 -Wall -Wl,--no-undefined -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux")
gcc "${flags[@]}" -o "$1/libMobileCryptoX.so" "$src/MobileCryptoX.c"
gcc "${flags[@]}" -o "$1/libMobileCryptoM.so" "$src/MobileCryptoM.c" -lcrypto
