#!/bin/sh
# Makes the backend stand-in's self-signed certificate; its SAN lists every name in stubs/server/hosts.
# Usage: build/certificate.sh KEYSTORE
set -e
ks=$1
[ -f "$ks" ] && [ "$ks" -nt stubs/server/hosts ] && exit 0
rm -f "$ks"
mkdir -p "$(dirname "$ks")"
san=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/server/hosts)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=$san" -keystore "$ks" -storetype PKCS12 -storepass changeit -keypass changeit
