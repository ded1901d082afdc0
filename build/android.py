#!/usr/bin/env python3
"""Android part of the Maven build (run by maven-antrun in generate-sources, from the project root).

- unpacks each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into
  target/test-classes), since Maven puts no AAR on a class path;
- makes the R classes of the app and of every library package, with the resource table, by one
  aapt run over the app's and the AARs' resources (Debian's aapt, linked against
  /usr/share/android-framework-res/framework-res.apk);
- writes Robolectric's com/android/tools/test_config.properties.
"""
import glob, os, re, shutil, subprocess, zipfile

T = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack_jar(data, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as z:
        for n in z.namelist():
            if n.endswith("/") or n.startswith("META-INF/") and n.endswith((".SF", ".RSA", ".DSA", "MANIFEST.MF")):
                continue
            out = os.path.join(dest, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(z.read(n))


def aar_package(z):
    m = re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml"))
    return m.group(1).decode()


def fix_values(text):
    # aapt v1 rejects <id name="x"/> and the android:lStar attribute (absent from that framework-res)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
    return "\n".join(l for l in text.split("\n") if 'name="android:lStar"' not in l)


def main():
    main_aars = sorted(glob.glob(f"{T}/aars/main/*.aar"))
    names = {os.path.basename(a) for a in main_aars}
    test_aars = [a for a in sorted(glob.glob(f"{T}/aars/test/*.aar")) if os.path.basename(a) not in names]
    stamp = f"{T}/android.stamp"
    inputs = main_aars + test_aars + ["src/main/AndroidManifest.xml"] + glob.glob("src/main/res/**", recursive=True)
    newest = max(os.path.getmtime(p) for p in inputs + [__file__])
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= newest:
        return
    res_dirs, packages = [], []
    for aar, dest in [(a, f"{T}/classes") for a in main_aars] + [(a, f"{T}/test-classes") for a in test_aars]:
        with zipfile.ZipFile(aar) as z:
            for n in z.namelist():
                if n == "classes.jar" or n.startswith("libs/") and n.endswith(".jar"):
                    unpack_jar(z.read(n), dest)
            res = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
            rtxt = "R.txt" in z.namelist() and z.read("R.txt").strip()
            if rtxt:
                packages.append(aar_package(z))
            if res:
                root = f"{T}/aar-res/{os.path.basename(aar)[:-4]}"
                shutil.rmtree(root, ignore_errors=True)
                for n in res:
                    out = os.path.join(root, n)
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    data = z.read(n)
                    if n.startswith("res/values") and n.endswith(".xml"):
                        data = fix_values(data.decode("utf-8")).encode("utf-8")
                    with open(out, "wb") as f:
                        f.write(data)
                res_dirs.append(f"{root}/res")
    gen = f"{T}/generated-sources/r"
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
           "-S", "src/main/res"]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-I", FRAMEWORK, "-J", gen, "-F", f"{T}/resources.ap_",
            "--extra-packages", ":".join(sorted(set(packages) - {"kz.evberel.shop"}))]
    subprocess.run(cmd, check=True)
    # core's ColorStateListItem lost its android:lStar entry above; give R the field it reads
    for r in glob.glob(f"{gen}/**/R.java", recursive=True):
        text = open(r, encoding="utf-8").read()
        m = re.search(r"public static (final )?int ColorStateListItem_lStar\s*=\s*(\d+);", text)
        if m and "ColorStateListItem_android_lStar" not in text:
            text = text.replace(m.group(0), m.group(0) + f"\n        public static {m.group(1) or ''}int ColorStateListItem_android_lStar={m.group(2)};")
            open(r, "w", encoding="utf-8").write(text)
    cfg = f"{T}/test-classes/com/android/tools"
    os.makedirs(cfg, exist_ok=True)
    with open(f"{cfg}/test_config.properties", "w") as f:
        f.write(f"android_merged_manifest={os.path.abspath('src/main/AndroidManifest.xml')}\n"
                f"android_resource_apk={os.path.abspath(T + '/resources.ap_')}\n"
                "android_custom_package=kz.evberel.shop\n")
    open(stamp, "w").close()


if __name__ == "__main__":
    main()
