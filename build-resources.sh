#!/bin/sh
# Called by Maven in generate-sources: unpacks the AARs that it copied to target/aars (their classes into
# target/classes, test-scope ones into target/test-classes), links the app's and the AARs' resources with
# Debian's aapt (R into target/generated-sources/r, the resource package into target/app.ap_), and makes
# the stand-in server's TLS key (target/stand-in.p12) once.
set -e
cd "$(dirname "$0")"
rm -rf target/aar
mkdir -p target/aar target/classes target/test-classes target/generated-sources/r
res=""
packages=""
for aar in target/aars/*/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    out=target/classes
    [ "$(basename "$(dirname "$aar")")" = test ] && out=target/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ -d "$dir/res" ]; then
        # Debian's aapt (v1) takes ids only as <item type="id">
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
    -J target/generated-sources/r -F target/app.ap_
if [ ! -f target/stand-in.p12 ]; then
    keytool -genkeypair -keystore target/stand-in.p12 -storetype PKCS12 -storepass stand-in -alias stand-in \
        -keyalg RSA -validity 3650 -dname CN=pay.example \
        -ext SAN=dns:pay.example,dns:checksum-host.example,dns:test.cashfree.com,dns:localhost
fi
