#!/usr/bin/env bash
# Build step before javac: AAR classes onto the class path, R.java and the resource APK (Debian's aapt),
# the native crypto replacement (gcc), and the replacement server's certificates.
# Usage: build/prepare.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aar=$target/aar

# AARs: classes.jar into target/classes; the support library's res for its R
mkdir -p "$target/classes" "$aar/res"
for a in "$aar"/*.aar; do
  name=$(basename "$a" .aar)
  unzip -q -o "$a" classes.jar -d "$aar/$name" 2>/dev/null || continue
  unzip -q -o "$aar/$name/classes.jar" -d "$target/classes" -x 'META-INF/*'
done
rm -rf "$aar/res/support-compat" && unzip -q -o "$aar/support-compat.aar" 'res/*' -d "$aar/res/support-compat"

# R.java for the app and the support packages, and the binary resource APK that Robolectric reads
gen=$target/generated-sources/r
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -S "$aar/res/support-compat/res" \
  -A "$base/src/main/assets" -I "$framework" -J "$gen" -F "$target/resources.ap_" \
  --extra-packages android.support.compat:android.support.coreui:android.support.v4
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.wellevel.mpost
EOF

# the native libraries that Crypto loads, and the server's certificate, trust store and hosts file
[ -f "$base/build/native.sh" ] && bash "$base/build/native.sh" "$target/native"
[ -f "$base/build/certs.sh" ] && bash "$base/build/certs.sh" "$target"
true
