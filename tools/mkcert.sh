#!/usr/bin/env bash
# Makes <build dir>/tls/{server.p12,trust.p12,hosts} for the local HTTPS stand-in (once); the hosts
# file maps every host the app names to the stand-in's address ($2, default 127.0.0.1).
set -euo pipefail
D=$1/tls; mkdir -p "$D"; cd "$D"
HOSTS="localhost www.service-host.example www.carpetservice.example www.orders-portal.example www.app-service.example www.app-host.example www.laundry-service.example www.rug-service.example maps.googleapis.com www.googleapis.com oauth2.googleapis.com play.google.com"
echo "${2:-127.0.0.1} $HOSTS" > hosts
[ -s server.p12 ] && [ -s trust.p12 ] && exit 0
rm -f server.p12 trust.p12 server.crt
SAN="ip:127.0.0.1"; for h in $HOSTS; do SAN="$SAN,dns:$h"; done
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
  -ext "SAN=$SAN" -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore server.p12 -storepass changeit -rfc -file server.crt
keytool -importcert -noprompt -alias server -file server.crt -keystore trust.p12 -storetype PKCS12 -storepass changeit
