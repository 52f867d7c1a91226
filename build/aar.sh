#!/bin/bash
# Unpacks each AAR copied to target/aars: its classes go to target/classes (androidx test AARs to
# target/test-classes), its res to aapt. aapt then makes R for the app and every AAR package with
# resources, and the resource package (with assets) that Robolectric reads.
set -e
FRAMEWORK_RES=$1
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/assets $T/generated-sources/r
mkdir -p $T/aar $T/assets $T/classes $T/test-classes $T/generated-sources/r
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
RES_ARGS="-S src/main/res"
PACKAGES=""
for f in $T/aars/*.aar; do
    name=$(basename "$f" .aar)
    dir=$T/aar/$name
    unzip -q -o "$f" -d "$dir"
    out=$T/classes
    case $name in androidx.*) out=$T/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS="$RES_ARGS -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        PACKAGES="$PACKAGES${PACKAGES:+:}$pkg"
    fi
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/assets/
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES_ARGS -A $T/assets \
    -I "$FRAMEWORK_RES" --extra-packages "$PACKAGES" -J $T/generated-sources/r -F $T/resources.ap_
