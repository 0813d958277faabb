#!/usr/bin/env python3
"""Build step (generate-sources): unpacks the AARs Maven copied, links all resources with Debian's aapt
and writes the R classes, the Robolectric test config and the tree of sources that join the build.

usage: link_resources.py <project dir> <target dir> <excluded source paths, whitespace-separated>
"""
import os, re, shutil, subprocess, sys, zipfile

project, target, excluded = sys.argv[1], sys.argv[2], set(sys.argv[3].split())
APP = "se.synenia.media.reader"
EXTRA = [APP + ".base", APP + ".consentmanagement"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
aars, work = os.path.join(target, "aars"), os.path.join(target, "aar")
classes, gen = os.path.join(target, "classes"), os.path.join(target, "generated-sources", "r")
src_out = os.path.join(target, "app-src")


def read(p):
    with open(p, encoding="utf-8") as f:
        return f.read()


def write(p, text):
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, "w", encoding="utf-8") as f:
        f.write(text)


# 1. The sources that join the build: a tree of links that leaves out the excluded files.
shutil.rmtree(src_out, ignore_errors=True)
src_root = os.path.join(project, "src", "main", "java")
for d, _, names in os.walk(src_root):
    for n in names:
        full = os.path.join(d, n)
        rel = os.path.relpath(full, project)
        if rel in excluded:
            continue
        dest = os.path.join(src_out, os.path.relpath(full, src_root))
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        os.symlink(full, dest)
missing = [p for p in excluded if not os.path.exists(os.path.join(project, p))]
if missing:
    sys.exit("excluded files that do not exist: " + " ".join(missing))

# 2. Unpack each AAR: its classes into target/classes, its resources (rewritten for aapt 1) aside.
libraries = []  # (package, res dir or None, R.txt path)
os.makedirs(classes, exist_ok=True)
for name in sorted(os.listdir(aars)):
    if not name.endswith(".aar"):
        continue
    out = os.path.join(work, name[:-4])
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(os.path.join(aars, name)) as z:
        z.extractall(out)
    for jar in ["classes.jar"] + ["libs/" + j for j in os.listdir(os.path.join(out, "libs"))] \
            if os.path.isdir(os.path.join(out, "libs")) else ["classes.jar"]:
        jp = os.path.join(out, jar)
        if os.path.isfile(jp):
            with zipfile.ZipFile(jp) as z:
                for member in z.namelist():
                    # Kotlin finds a library's top-level functions through its .kotlin_module.
                    if not member.startswith("META-INF/") or member.startswith("META-INF/services/") \
                            or member.endswith(".kotlin_module"):
                        z.extract(member, classes)
    package = re.search(r'package="([^"]+)"', read(os.path.join(out, "AndroidManifest.xml"))).group(1)
    res = os.path.join(out, "res")
    has_res = os.path.isdir(res) and any(os.scandir(res))
    if has_res:
        for d, _, names in os.walk(res):
            for n in names:
                if not n.endswith(".xml"):
                    continue
                p = os.path.join(d, n)
                t = read(p)
                o = t
                if os.path.basename(d).startswith("values"):
                    t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
                    t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
                    t = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', t)
                    t = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", t)
                elif os.path.basename(d).startswith("layout"):
                    t = t.replace('"@id/', '"@+id/')
                t = re.sub(r'\s*android:lStar="[^"]*"', "", t)
                if t != o:
                    write(p, t)
    rtxt = os.path.join(out, "R.txt")
    libraries.append((package, res if has_res else None, rtxt if os.path.isfile(rtxt) else None))

# 3. Link once.
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
symbols = os.path.join(target, "aapt")
os.makedirs(symbols, exist_ok=True)
cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", os.path.join(project, "src", "main", "AndroidManifest.xml"),
       "-S", os.path.join(project, "src", "main", "res")]
for _, res, _ in libraries:
    if res:
        cmd += ["-S", res]
assets = os.path.join(project, "src", "main", "assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["-I", FRAMEWORK, "-F", os.path.join(target, "resources.ap_"), "-J", gen, "--output-text-symbols", symbols]
subprocess.run(cmd, check=True)

# 4. R classes: the app's extra packages get every symbol, each library the symbols of its own R.txt.
app_r = os.path.join(gen, *APP.split("."), "R.java")
if not os.path.isfile(app_r):  # Debian's aapt writes R.java at the top of -J
    os.makedirs(os.path.dirname(app_r), exist_ok=True)
    os.replace(os.path.join(gen, "R.java"), app_r)
app_text = read(app_r)
for extra in EXTRA:
    write(os.path.join(gen, *extra.split("."), "R.java"), app_text.replace("package " + APP + ";", "package " + extra + ";", 1))

linked = {}
for line in read(os.path.join(symbols, "R.txt")).splitlines():
    kind, rtype, name, value = line.split(" ", 3)
    linked[(rtype, name)] = (kind, value)

done = {APP} | set(EXTRA)
for package, _, rtxt in libraries:
    if not rtxt or package in done:
        continue
    done.add(package)
    groups = {}
    for line in read(rtxt).splitlines():
        if not line.strip():
            continue
        kind, rtype, name, _ = line.split(" ", 3)
        value = linked.get((rtype, name))
        if value is None and rtype == "styleable" and "_android_lStar" in name:
            value = linked.get((rtype, name.replace("_android_lStar", "_lStar")))
        if value is None:
            continue
        groups.setdefault(rtype, []).append((value[0], name, value[1]))
    body = []
    for rtype in sorted(groups):
        body.append("    public static final class %s {" % rtype)
        for kind, name, value in groups[rtype]:
            if kind == "int[]":
                body.append("        public static final int[] %s = %s;" % (name, value))
            else:
                body.append("        public static final int %s = %s;" % (name, value))
        body.append("    }")
    write(os.path.join(gen, *package.split("."), "R.java"),
          "package %s;\n\npublic final class R {\n%s\n}\n" % (package, "\n".join(body)))

# 5. Where Robolectric finds the linked resources.
write(os.path.join(classes, "com", "android", "tools", "test_config.properties"),
      "android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n" % (
          os.path.join(target, "resources.ap_"), os.path.join(project, "src", "main", "AndroidManifest.xml"), APP))
