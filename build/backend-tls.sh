#!/usr/bin/env bash
# The backend stand-in's TLS material (run by exec-maven-plugin in generate-test-resources), made
# once under target/backend-tls/: key.p12, the stand-in's key and self-signed certificate for every
# host the app names, and trust.p12 holding that certificate, which the tests trust through
# javax.net.ssl.trustStore. Password of both: backend.
set -euo pipefail
out=$(cd "$(dirname "$0")/.." && pwd)/target/backend-tls
[ -f "$out/trust.p12" ] && exit 0
command -v keytool >/dev/null || { echo "build/backend-tls.sh: keytool (JDK) is missing" >&2; exit 1; }
rm -rf "$out" && mkdir -p "$out"
hosts="www.app-host.example www.app.example www.app-server.example www.carehub.example www.checkup.example
  www.healthapp.example www.server.example www.service.example www.service-host.example www.shop.example
  api.example shop.example pay.service.example"
san=ip:203.0.113.10
for host in $hosts; do san=$san,dns:$host; done
store() { keytool "$@" -storetype PKCS12 -storepass backend -alias backend >>"$out/keytool.log" 2>&1 \
  || { cat "$out/keytool.log" >&2; exit 1; }; }
store -genkeypair -keystore "$out/key.p12" -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=backend-stand-in -ext "SAN=$san"
store -exportcert -keystore "$out/key.p12" -rfc -file "$out/backend.pem"
store -importcert -keystore "$out/trust.p12" -file "$out/backend.pem" -noprompt
