#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# target/aar, puts their classes into target/classes (test AARs into target/test-aar-classes) and
# makes R and target/resources.ap_ with aapt. Argument: the framework-res.apk to link against.
set -euo pipefail
framework_res=$1
base=$PWD
target=$base/target
mkdir -p "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"

res_dirs=()
packages=()
unpack() { # $1: the AAR, $2: the folder its classes go into
    local dir="$target/aar/exploded/$(basename "$1" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$1")
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$2" && jar xf "$jar")
    done
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
}

for aar in "$target"/aar/main/*.aar; do
    unpack "$aar" "$target/classes"
done
for aar in "$target"/aar/test/*.aar; do
    # The test scope holds the main AARs too; only the others are the tests' own.
    [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-aar-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework_res" \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"
