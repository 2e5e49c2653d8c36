#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AAR dependencies that Maven copied to
# $1/aar/all (the app's own also to $1/aar/app), puts their classes on the class path
# (target/classes for the app's, target/test-classes for the tests'), and runs Debian's aapt over
# the app's and the AARs' resources. It writes R.java to $1/r, the resource APK to
# $1/resources.apk and Robolectric's test_config.properties.
set -eu
out=$1
target=$(dirname "$out")
base=$(dirname "$target")
mkdir -p "$out/r" "$target/classes" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$out"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/unpacked/$name"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    classes="$target/test-classes"
    if [ -f "$out/aar/app/$name.aar" ]; then classes="$target/classes"; fi
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$classes"; fi
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/r" -F "$out/resources.apk" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.zenvivia.store
PROPS
