#!/usr/bin/env bash
# Android part of the Maven build (called by the pom in generate-sources, once the AARs are
# copied to target/aar/main and target/aar/test): unpacks each AAR and puts its classes.jar on the class path (unpacked into target/classes, or
# target/test-classes for test libraries), then links the app's res with the libraries' res
# through Debian's aapt: R for the app and for each library package, and the resource package
# that Robolectric loads (named in com/android/tools/test_config.properties).
set -euo pipefail
base=$1
target=$2
aars=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || {
    echo "aapt and $framework are needed: apt-get install aapt android-framework-res" >&2; exit 1; }

unpack() { # $1 archive, $2 output folder
    mkdir -p "$2"
    (cd "$2" && jar xf "$1" && rm -rf META-INF)
}
for aar in "$aars"/*/*.aar; do
    unpack "$aar" "${aar%.aar}"
done
for jar in "$aars"/main/*/classes.jar "$aars"/main/*/libs/*.jar; do
    [ -f "$jar" ] && unpack "$jar" "$target/classes"
done
for jar in "$aars"/test/*/classes.jar; do
    [ -f "$jar" ] && unpack "$jar" "$target/test-classes"
done

res=(-S "$base/src/main/res")
packages=()
for lib in "$aars"/main/*/; do
    [ -f "$lib/AndroidManifest.xml" ] || continue
    [ -d "$lib/res" ] && res+=(-S "$lib/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
done

mkdir -p "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
    -J "$target/generated-sources/aapt" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.welvetra.shiamedia
PROPS
