#!/usr/bin/env bash
# Called by Maven in generate-sources (see pom.xml): unpacks the AARs that copy-dependencies put
# under target/aar, puts their classes on the class paths (main AARs into target/classes, the AARs
# only the tests bring into target/test-classes), and runs Debian's aapt to make R for the app and
# the AARs' packages, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar/unpacked"

res_args=()
packages=()
for scope in main test; do
    [ -d "$T/aar/$scope" ] || continue
    for aar in "$T/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir="$T/aar/unpacked/$name"
        # A test AAR that the app also has is the app's.
        if [ "$scope" = test ] && [ -e "$T/aar/main/$name.aar" ]; then
            continue
        fi
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
            # Debian's aapt misreads <id name="x"/> in values and android:lStar (not in its
            # framework-res, API 29).
            if [ -d "$dir/res" ]; then
                find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
                    -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
                    -e '/<attr name="android:lStar"\s*\/>/d'
            fi
        fi
        dest="$T/classes"
        [ "$scope" = test ] && dest="$T/test-classes"
        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -d "$dest"
        fi
        if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            [ -n "$pkg" ] && packages+=("$pkg")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    ${extra:+--extra-packages "$extra"} \
    "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" \
    -F "$T/resources.ap_"
