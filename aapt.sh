#!/bin/bash
# Unpacks the androidx AARs that Maven copied into target/aar (their classes into target/classes,
# test-only ones into target/test-classes) and runs Debian's aapt over the app's and the AARs'
# resources: R for the app and each library, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
res=() pkgs=()
for aar in "$T"/aar/all/*.aar; do
    name=$(basename "$aar" .aar) dir="$T/aar/x/$name"
    unzip -q -o "$aar" -d "$dir"
    dest="$T/test-classes"
    [ -e "$T/aar/main/$name.aar" ] && dest="$T/classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    if [ "$dest" = "$T/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 1 knows neither <id name=".."/> nor a format on an android: attr in a declare-styleable.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
        res+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ "$pkg" != androidx.recyclerview ] && pkgs+=("$pkg")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --extra-packages "$extra" -F "$T/resources.ap_"
