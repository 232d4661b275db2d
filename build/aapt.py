#!/usr/bin/env python3
"""Links the app's resources with its AARs' through Debian's aapt (v1) and writes the R classes.

Usage: python3 build/aapt.py <target dir> <android-all jar>

- Each AAR in <target>/aar (put there by maven-dependency-plugin) is unzipped; its classes.jar and
  libs/*.jar go into <target>/classes, so javac, kotlinc and surefire all see them.
- aapt v1 can't read parts of today's AARs' res/ as shipped; a copy is rewritten first (macros,
  <id/> tags, formats on android: attrs in styleables, fraction dimens, forward @id references).
- Framework resources newer than framework-res.apk (API 29) are declared in a small second
  "android" package at their public ids, read from android-all's android.R classes.
- One resource table (<target>/resources.ap_) is made; the hand-kept com/jalsarex/R.java and
  androidx/cardview/R.java stay the compiled R of those two packages (res/values/public.xml pins
  their ids), and every other library's R.java is written from its own R.txt names with the ids
  of the app's table.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
KEPT_R = {"com.jalsarex", "androidx.cardview"}

target = os.path.abspath(sys.argv[1])
android_all = sys.argv[2]
base = os.path.dirname(target)
aar_dir = os.path.join(target, "aar")
work = os.path.join(target, "aapt")
classes = os.path.join(target, "classes")
gen_r = os.path.join(target, "generated-sources", "r")
for d in (work, gen_r):
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(d)
os.makedirs(classes, exist_ok=True)


def run(cmd):
    p = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    if p.returncode != 0:
        sys.stdout.write(p.stdout)
        sys.exit("aapt.py: failed: " + " ".join(cmd[:3]))
    return p.stdout


# ---- unzip the AARs ------------------------------------------------------------------------
libs = []  # (package, res dir or None, R.txt text)
for name in sorted(os.listdir(aar_dir)):
    if not name.endswith(".aar"):
        continue
    out = os.path.join(work, "aar", name[:-4])
    with zipfile.ZipFile(os.path.join(aar_dir, name)) as z:
        z.extractall(out)
    lib_jars = os.path.join(out, "libs")
    jars = sorted(os.listdir(lib_jars)) if os.path.isdir(lib_jars) else []
    for jar in ["classes.jar"] + ["libs/" + j for j in jars]:
        jp = os.path.join(out, jar)
        if os.path.isfile(jp):
            with zipfile.ZipFile(jp) as z:
                # Kotlin finds top-level functions through META-INF/*.kotlin_module; signatures
                # and manifests are left out.
                z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/")
                                       or n.endswith(".kotlin_module")])
    manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
    pkg = re.search(r'package="([^"]+)"', manifest).group(1)
    rtxt_path = os.path.join(out, "R.txt")
    rtxt = open(rtxt_path, encoding="utf-8").read() if os.path.isfile(rtxt_path) else ""
    res = os.path.join(out, "res")
    libs.append((pkg, res if os.path.isdir(res) and os.listdir(res) else None, rtxt))

# ---- rewrite the libraries' res/ for aapt v1 -----------------------------------------------
LANG = re.compile(r"^([a-z]{2}|b\+.*)$")


def keep_dir(d):
    # Translations other than Romanian are left out: the app's text is Romanian.
    quals = d.split("-")[1:]
    return not any(LANG.match(q) and q != "ro" for q in quals)


macros = {}
for _, res, _ in libs:
    if not res:
        continue
    for d in os.listdir(res):
        if d.startswith("values"):
            for f in os.listdir(os.path.join(res, d)):
                t = open(os.path.join(res, d, f), encoding="utf-8").read()
                for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', t, re.S):
                    macros[m.group(1)] = m.group(2).strip()


def fix_values(t):
    t = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', "", t, flags=re.S)
    t = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', t)
    t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', t)

    def styleable(m):
        return re.sub(r'<attr [^>]*name="android:[^"]+"[^>]*>',
                      lambda a: re.sub(r'\s+format="[^"]*"', "", a.group(0)), m.group(0))
    return re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, t, flags=re.S)


lib_res = []
for i, (pkg, res, _) in enumerate(libs):
    if not res:
        continue
    dst = os.path.join(work, "res", "%02d-%s" % (i, pkg))
    for d in sorted(os.listdir(res)):
        if not keep_dir(d):
            continue
        os.makedirs(os.path.join(dst, d))
        for f in os.listdir(os.path.join(res, d)):
            src = os.path.join(res, d, f)
            if not f.endswith(".xml"):
                shutil.copy(src, os.path.join(dst, d, f))
                continue
            t = open(src, encoding="utf-8").read()
            t = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], t)
            t = fix_values(t) if d.startswith("values") else t.replace('"@id/', '"@+id/')
            open(os.path.join(dst, d, f), "w", encoding="utf-8").write(t)
    lib_res.append(dst)

# ---- framework resources newer than framework-res.apk --------------------------------------
known = set(re.findall(r"spec resource 0x[0-9a-f]+ android:(\w+/\w+)",
                       run(["aapt", "dump", "resources", FRAMEWORK])))
extra = os.path.join(work, "framework-extra")
os.makedirs(os.path.join(extra, "res", "values"))
values, public = [], []
for rtype in ("attr", "color"):
    cls = run(["javap", "-constants", "-cp", android_all, "android.R$" + rtype])
    for name, val in re.findall(r"public static final int (\w+) = (-?\d+);", cls):
        if rtype + "/" + name in known:
            continue
        if rtype == "attr":
            values.append('<attr name="%s" format="reference|string|integer|boolean|color|float|'
                          'dimension|fraction"/>' % name)
        else:
            values.append('<color name="%s">#ff808080</color>' % name)
        public.append('<public type="%s" name="%s" id="0x%08x"/>' % (rtype, name, int(val) & 0xffffffff))
open(os.path.join(extra, "res", "values", "values.xml"), "w").write(
    "<resources>\n" + "\n".join(values + public) + "\n</resources>\n")
open(os.path.join(extra, "AndroidManifest.xml"), "w").write(
    '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
extra_apk = os.path.join(work, "framework-extra.apk")
run(["aapt", "package", "-f", "-x", "-M", os.path.join(extra, "AndroidManifest.xml"),
     "-S", os.path.join(extra, "res"), "-F", extra_apk])

# ---- the app's resource table --------------------------------------------------------------
os.makedirs(os.path.join(work, "java"))
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
       "-S", os.path.join(base, "src", "main", "res")]
for r in lib_res:
    cmd += ["-S", r]
cmd += ["-I", FRAMEWORK, "-I", extra_apk, "-J", os.path.join(work, "java"),
        "--output-text-symbols", work, "-F", os.path.join(target, "resources.ap_")]
run(cmd)

# ---- R classes of the libraries -------------------------------------------------------------
ids = {}
for line in open(os.path.join(work, "R.txt"), encoding="utf-8"):
    parts = line.rstrip("\n").split(" ", 3)
    ids[(parts[1], parts[2])] = (parts[0], parts[3])

by_pkg = {}
for pkg, _, rtxt in libs:
    if pkg in KEPT_R:
        continue
    names = by_pkg.setdefault(pkg, set())
    for line in rtxt.splitlines():
        parts = line.split(" ", 3)
        if len(parts) == 4 and (parts[1], parts[2]) in ids:
            names.add((parts[1], parts[2]))
for pkg, names in by_pkg.items():
    types = {}
    for rtype, name in sorted(names):
        jtype, value = ids[(rtype, name)]
        if jtype == "int[]":
            value = "new int[] " + value
        types.setdefault(rtype, []).append("    public static final %s %s = %s;" % (jtype, name, value))
    body = "".join("  public static final class %s {\n%s\n  }\n" % (t, "\n".join(v)) for t, v in types.items())
    out = os.path.join(gen_r, *pkg.split("."))
    os.makedirs(out, exist_ok=True)
    open(os.path.join(out, "R.java"), "w", encoding="utf-8").write(
        "package %s;\n\npublic final class R {\n%s}\n" % (pkg, body))

# ---- where Robolectric finds the binary resources -------------------------------------------
cfg = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(cfg, exist_ok=True)
open(os.path.join(cfg, "test_config.properties"), "w").write(
    "android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.jalsarex\n" % (
        os.path.join(target, "resources.ap_"), os.path.join(base, "src", "main", "AndroidManifest.xml")))
