#!/bin/sh
# Run by Maven in generate-sources. Unpacks the AARs that Maven copied into target/aar (their
# classes into target/classes, or target/test-classes for test-only ones), compiles the app's
# res/ and the libraries' res/ with Debian's aapt into R classes and target/resources.ap_, and
# tells Robolectric where those resources are.
set -e
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar-x"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=""
pkgs=""
for aar in "$t"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    d=$t/aar-x/$name
    unzip -qo "$aar" -d "$d"
    out=$t/test-classes
    if [ -e "$t/aar/main/$name.aar" ]; then
        out=$t/classes
        if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
            # aapt v1 wants <item type="id" .../> where newer libraries write <id .../>.
            find "$d/res" -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' {} +
            res="$res -S $d/res"
            pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
        fi
    fi
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.BELVIRIA.school
END
