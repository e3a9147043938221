#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs' classes onto the classpath, makes R and the
# resource apk with aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
unpack() {
    for aar in $(tr ':' ' ' < "$1"); do
        if [ "$2" != "$t/classes" ] && grep -q "$aar" "$t/aar-compile.txt"; then continue; fi
        d=$t/aars/$(basename "$aar" .aar)
        rm -rf "$d" && unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
        rm -rf "$2/META-INF"
        if [ "$2" = "$t/classes" ] && [ -d "$d/res" ]; then
            res+=(-S "$d/res")
            if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
        fi
    done
}
unpack "$t/aar-compile.txt" "$t/classes"
unpack "$t/aar-test.txt" "$t/test-classes"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.cylerio.updates
PROPS
