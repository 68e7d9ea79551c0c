#!/bin/bash
# Unpacks the AARs that Maven copied into target/aar (or target/aar-test with "test"): their classes
# go into target/classes (target/test-classes), and aapt makes R for the app and for every AAR that
# has resources, with target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")"
if [ "$1" = test ]; then dir=target/aar-test; out=target/test-classes; else dir=target/aar; out=target/classes; fi
mkdir -p "$dir" "$out"
res=() packages=()
for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    mkdir -p "$dir/$name"
    unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' 'libs/*' -d "$dir/$name" 2>/dev/null || [ $? -eq 11 ]
    for jar in "$dir/$name"/classes.jar "$dir/$name"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out" 2>/dev/null
    done
    if [ -d "$dir/$name/res" ]; then
        res+=(-S "$dir/$name/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/$name/AndroidManifest.xml" | head -1)")
    fi
done
[ "$1" = test ] && exit 0
mkdir -p target/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    ${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
