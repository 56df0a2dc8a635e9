#!/bin/sh
# Run by the build (pom.xml): unpacks the AARs that Maven copied, puts their classes beside the
# app's (the tests' AARs beside the tests'), has aapt make R and the resource apk, and tells
# Robolectric where the manifest and that apk are.
set -e
root=$(pwd)
target=$1
framework=$2
res=""
unpack() {
    mkdir -p "$target/$2"
    for aar in "$target"/aars/$1/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$target/$2" -x 'META-INF/*'
        done
        if [ "$1" = main ] && [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
    done
}
unpack main classes
unpack test test-classes
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" $res \
    -A "$root/src/main/assets" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.seltevio.dlfootball\n' \
    "$root/src/main/AndroidManifest.xml" "$target/resources.ap_" \
    > "$target/test-classes/com/android/tools/test_config.properties"
