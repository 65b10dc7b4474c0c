#!/bin/sh
# Makes the TLS material that lets the test JVM reach stubs/server under the app's own host names:
#   OUTDIR/server.p12      self-signed RSA-2048 server key + cert, SANs for every host in
#                          shared/survey/server.md §1 plus localhost/127.0.0.1 (password changeit)
#   OUTDIR/truststore.p12  that certificate alone, for -Djavax.net.ssl.trustStore
#   OUTDIR/hosts           jdk.net.hosts.file lines mapping each name to 127.0.0.1
# Idempotent: files that exist are left alone. Usage: build/certs.sh OUTDIR
set -eu
OUT=${1:?usage: certs.sh OUTDIR}
PASS=changeit
HOSTS="www.billing.example dev.billing.example www.app-server.example dev.app-server.example
push-server.example qa.push-server.example push.server.example qa.server.example server.example
push-gateway.example api.example imp.service.example www.service.example dev.service.example localhost"
mkdir -p "$OUT"

if [ ! -f "$OUT/server.p12" ]; then
  SAN=""
  for h in $HOSTS; do SAN="${SAN}dns:$h,"; done
  SAN="${SAN}ip:127.0.0.1"
  keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=www.billing.example, O=MPost stub server" -ext "SAN=$SAN" \
    -ext "KU=digitalSignature,keyEncipherment" -ext "EKU=serverAuth" \
    -storetype PKCS12 -keystore "$OUT/server.p12" -storepass "$PASS" -keypass "$PASS" >/dev/null 2>&1
  rm -f "$OUT/truststore.p12"
fi

if [ ! -f "$OUT/truststore.p12" ]; then
  keytool -exportcert -rfc -alias stubserver -keystore "$OUT/server.p12" -storepass "$PASS" -file "$OUT/server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stubserver -file "$OUT/server.crt" \
    -storetype PKCS12 -keystore "$OUT/truststore.p12" -storepass "$PASS" >/dev/null 2>&1
  rm -f "$OUT/server.crt"
fi

if [ ! -f "$OUT/hosts" ]; then
  for h in $HOSTS; do echo "127.0.0.1 $h"; done > "$OUT/hosts.tmp"
  mv "$OUT/hosts.tmp" "$OUT/hosts"
fi
