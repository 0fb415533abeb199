#!/usr/bin/env bash
# Hands the AARs that Maven copied to target/aars to the build: their classes go into target/classes, their
# res/ with the app's res/ to Debian's aapt, which makes R for every package and the resource APK
# that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out/classes/com/android/tools" "$out/aar-files" "$out/generated-sources/r" "$out/aar-res"
res=(-S res) packages=()
for file in "$out"/aars/*.aar; do
    name=$(basename "$file" .aar) aar="$out/aar-files/$name"
    rm -rf "$aar" && mkdir -p "$aar" && unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$out/classes"
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        rm -rf "$out/aar-res/$name" && cp -r "$aar/res" "$out/aar-res/$name"
        # Debian's aapt wants <item type="id"> where newer AARs write <id name="…"/>
        grep -rlZ '<id name=' "$out/aar-res/$name" | xargs -0 -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' || true
        res+=(-S "$out/aar-res/$name")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" ${extra:+--extra-packages "$extra"}
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.ixtator.connectvty
PROPS
