#!/usr/bin/env bash
# Unpacks the support-library AARs that Maven copied (their classes into target/classes, the test
# ones into target/test-classes) and makes R and target/resources.ap_ with Debian's aapt.
set -eu
cd "$(dirname "$0")/../target"
mkdir -p classes test-classes aars assets generated-sources/r
for kind in main test; do
    [ "$kind" = main ] && out=classes || out=test-classes
    for f in aar-files/$kind/*.aar; do
        [ -f "$f" ] || continue
        d=aars/$(basename "$f" .aar)
        if [ ! -d "$d" ]; then
            mkdir -p "$d" && unzip -qo "$f" -d "$d"
        fi
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qn "$j" -d "$out"
        done
    done
done
if [ -f resources.ap_ ] && [ -z "$(find ../src/main/res ../src/main/AndroidManifest.xml aar-files -newer resources.ap_)" ]; then
    exit 0
fi
res=() pkgs=()
for d in aars/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" -A assets \
    --extra-packages "$extra" -J generated-sources/r -F resources.ap_
