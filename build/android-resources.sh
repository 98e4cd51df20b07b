#!/usr/bin/env bash
# Takes the AARs that maven-dependency-plugin copied to TARGET/aars: their classes go into
# TARGET/classes, their resources are linked by Debian's aapt2 with src/main/res into R sources
# (TARGET/generated-sources/r) and the resource package that Robolectric loads.
# Usage: android-resources.sh TARGET FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$work/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
  for jar in "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Debian's aapt reads <item type="id"/> but not <id/>, takes no format on android: attrs
    # and no @id reference before its @+id
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    # aapt2, as Debian's aapt (v1) insists that attr be the first type, while the ids that the
    # code writes (public.xml) put attr at 0x7f04
    aapt2 compile --dir "$dir/res" -o "$work/$name.flat.zip"
    res_args+=(-R "$work/$name.flat.zip")
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # the first commit holds androidx.cardview.R itself
    [ -n "$pkg" ] && [ "$pkg" != "androidx.cardview" ] && packages+=("$pkg")
  fi
done

extra=$(IFS=:; echo "${packages[*]:-}")
app_res=()
if [ -d "$root/src/main/res" ]; then
  aapt2 compile --dir "$root/src/main/res" -o "$work/app.flat.zip"
  app_res=(-R "$work/app.flat.zip")
fi
# the app's assets (the levels, images and sounds the games read), as an APK holds them
aapt2 link --auto-add-overlay --no-version-vectors -A "$root/src/main/assets" \
  --manifest "$root/src/main/AndroidManifest.xml" -I "$framework" \
  --java "$target/generated-sources/r" ${extra:+--extra-packages "$extra"} \
  -o "$target/resources.ap_" "${res_args[@]}" "${app_res[@]}"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.mobile.eris
PROPS
