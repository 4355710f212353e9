#!/bin/bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path, so this unpacks each AAR that
# maven-dependency-plugin listed in target/aars.txt, puts its classes in target/classes, and links the
# app's resources with theirs by Debian's aapt into target/resources.ap_ and the R classes, for Robolectric.
set -e
cd "$(dirname "$0")"
apk=target/resources.ap_
if [ -f $apk ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml pom.xml -newer $apk)" ]; then
    exit 0
fi
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes/com/android/tools target/generated-sources/r
res=()
packages=()
for aar in $(tr ':' ' ' < target/aars.txt); do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ]; then
        # aapt 1 rejects the <id name=".."/> shorthand
        grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $apk
echo "android_resource_apk=$PWD/$apk" > target/classes/com/android/tools/test_config.properties
