#!/usr/bin/env bash
# Runs at generate-sources: unpacks the AARs that Maven copied to target/aar, puts their classes
# on the class path (target/classes) and links the app's and the libraries' resources with
# Debian's aapt into the R classes and target/resources.ap_, which Robolectric reads.
set -euo pipefail
base=$1
target=$2
work=$target/aar-unpacked
classes=$target/classes
rdir=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$work" "$rdir"
mkdir -p "$work/ids/res/values" "$classes" "$rdir"

res_args=(-S "$base/src/main/res" -S "$work/ids/res")
packages=()
for aar in "$target"/aar/*.aar; do
  dir=$work/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  if [ -d "$dir/res" ]; then
    # AAR values are written for aapt2; aapt v1 wants ids as items and no format on android: attrs.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name=#<item type="id" name=#g' \
      -e 's#(<attr name="android:[^"]*")[^/>]*format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # androidx.cardview's R is kept in the sources, with its ids pinned in res/values/public.xml.
  if [ -s "$dir/R.txt" ] && [ "$pkg" != androidx.cardview ]; then
    packages+=("$pkg")
  fi
done

# aapt v1 needs every @+id that a layout names to be declared before any forward reference to it.
{
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$base/src/main/res" "$work" --include='*.xml' | sort -u \
    | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#'
  echo '</resources>'
} > "$work/ids/res/values/ids.xml"

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework" -J "$rdir" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
