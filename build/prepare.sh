#!/bin/bash
# Runs at generate-sources (pom.xml): unpacks the AARs that maven-dependency-plugin copied into
# target/aars, puts their classes into target/classes, and links the app's resources with every
# AAR's through Debian's aapt, giving the R sources and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools

res_args=(-S src/main/res)
packages=()
for aar in $T/aars/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ -d "$dir/res" ] && packages+=("$pkg")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
    -I $FRAMEWORK --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/resources.ap_

# Robolectric finds the linked resources through this file on the test class path.
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ralviria.locker
EOF

# The forgot-PIN request's host resolves to this machine and trusts the stand-in's certificate.
P=$T/pinmailer
mkdir -p $P/outbox
printf '127.0.0.1 www.pinmailer.example\n127.0.0.1 localhost\n' > $P/hosts
if [ ! -f $P/server.jks ]; then
    keytool -genkeypair -keystore $P/server.jks -storepass changeit -keypass changeit -alias pinmailer \
        -keyalg RSA -validity 3650 -dname CN=www.pinmailer.example -ext SAN=dns:www.pinmailer.example >/dev/null 2>&1
    keytool -exportcert -keystore $P/server.jks -storepass changeit -alias pinmailer -file $P/server.cer >/dev/null 2>&1
    keytool -importcert -noprompt -keystore $P/trust.jks -storepass changeit -alias pinmailer -file $P/server.cer >/dev/null 2>&1
fi
