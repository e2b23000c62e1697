#!/bin/bash
# Starts the stand-in servers (stubs/server/server.py) on 127.0.0.1:80 and :443, in the foreground.
# "bash stubs/server.sh cert" only makes the api.kavenegar.com certificate and the trust store the app's JVM
# is given (-Djavax.net.ssl.trustStore=target/stub-certs/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit).
set -e
cd "$(dirname "$0")/.."
d=target/stub-certs
if [ ! -f $d/key.pem ] || [ ! -f $d/cert.pem ] || [ ! -f $d/truststore.p12 ]; then
  mkdir -p $d
  rm -f $d/truststore.p12
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=api.kavenegar.com \
    -addext subjectAltName=DNS:api.kavenegar.com -keyout $d/key.pem -out $d/cert.pem 2>/dev/null
  keytool -importcert -noprompt -alias api.kavenegar.com -file $d/cert.pem \
    -keystore $d/truststore.p12 -storetype PKCS12 -storepass changeit >/dev/null
fi
[ "$1" = cert ] && exit 0
exec python3 stubs/server/server.py $d/cert.pem $d/key.pem
