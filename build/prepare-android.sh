#!/bin/bash
# Android build steps that Maven has no plugin for here: puts the AARs' classes on the class
# paths, makes R with Debian's aapt (the app's res plus the AARs' res), packs the resources apk
# that Robolectric reads, and builds the stand-in native libraries of stubs/native.
set -euo pipefail
cd "$(dirname "$0")/.."
framework="$1"
target=target
mkdir -p $target/classes $target/test-classes $target/generated-sources/r $target/native

# Each AAR copied by maven-dependency-plugin is unpacked once into a folder of its own.
for aar in $target/aar/*.aar $target/aar-test/*.aar; do
    [ -d "${aar%.aar}" ] || unzip -qo "$aar" -d "${aar%.aar}"
done

res_args=()
packages=()
for dir in $target/aar/*/; do
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $target/classes
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $target/classes; done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
for dir in $target/aar-test/*/; do
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $target/test-classes
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$framework" --extra-packages "$extra" \
    -J $target/generated-sources/r -F $target/app.ap_
# The project's own com.lannodor.Manifest stays; aapt's copy is not compiled.
rm -f $target/generated-sources/r/com/lannodor/Manifest.java

for src in stubs/native/*.c; do
    gcc -shared -fPIC -o "$target/native/lib$(basename "$src" .c).so" "$src"
done
