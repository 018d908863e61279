#!/bin/sh
# Makes the stand-in server's keystore (its certificate names every host in stubs/hosts) and the trust
# store that runs use, into the folder given.
set -e
out=$1
san=$(grep -v '^#' "$(dirname "$0")/hosts" | awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}')
mkdir -p "$out"
rm -f "$out/stub-server.jks" "$out/stub-trust.jks" "$out/stub-server.cer"
keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
  -ext "SAN=$san" -keystore "$out/stub-server.jks" -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$out/stub-server.jks" -storepass changeit -file "$out/stub-server.cer"
keytool -importcert -noprompt -alias stub -file "$out/stub-server.cer" -keystore "$out/stub-trust.jks" -storepass changeit
