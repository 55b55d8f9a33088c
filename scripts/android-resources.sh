#!/usr/bin/env bash
# Run by the build (generate-sources). Unpacks the AARs that Maven copied to target/aars (into
# target/classes) and the test-only ones in target/test-aars (into target/test-classes), then has
# Debian's aapt make R for the app and every library package, and the resource package
# target/mediahound.ap_ that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."

FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FRAMEWORK" ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

# unpack AAR CLASSES_DIR: its classes.jar and libs/*.jar go to CLASSES_DIR; prints where it went
unpack() {
    local dest="$T/aar/$(basename "$1" .aar)"
    unzip -qo "$1" -d "$dest"
    for jar in "$dest/classes.jar" "$dest"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
    echo "$dest"
}

res=()
packages=()
for aar in "$T"/aars/*.aar; do
    dest=$(unpack "$aar" "$T/classes")
    package=$(grep -o 'package="[^"]*"' "$dest/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -s "$dest/R.txt" ]; then packages+=("$package"); fi
    # aapt v1 refuses the old support library's attributes beside androidx's: their R classes
    # come from androidx's same-named resources instead.
    case "$package" in
        android.support.*|android.arch.*) ;;
        *) if [ -d "$dest/res" ]; then res+=(-S "$dest/res"); fi ;;
    esac
done

for aar in "$T"/test-aars/*.aar; do
    if [ ! -f "$T/aars/$(basename "$aar")" ]; then unpack "$aar" "$T/test-classes" >/dev/null; fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$T/mediahound.ap_"
