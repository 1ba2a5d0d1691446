"""Unpacks the AARs, then copies each unpacked AAR's res/ to target/res/<artifact>/res, rewritten so that Debian's aapt v1
with the API 29 framework-res.apk reads it: AAPT2-only syntax is rewritten, resources for API 30+ and
references to framework resources newer than API 29 are dropped. Writes target/res/packages.txt."""
import os, re, shutil, subprocess, sys

target = sys.argv[1]
# Unpack each AAR: classes.jar and libs/*.jar into this module's classes, res/ and the manifest beside.
import zipfile, io
for name in sorted(os.listdir(os.path.join(target, 'aar-files'))):
    with zipfile.ZipFile(os.path.join(target, 'aar-files', name)) as aar:
        for entry in aar.namelist():
            if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                with zipfile.ZipFile(io.BytesIO(aar.read(entry))) as jar:
                    jar.extractall(os.path.join(target, 'classes'), [e for e in jar.namelist() if not e.startswith('META-INF/MANIFEST')])
            elif entry.startswith('res/') or entry in ('AndroidManifest.xml', 'R.txt'):
                aar.extract(entry, os.path.join(target, 'aar', name[:-4]))
src_root, out_root = os.path.join(target, 'aar'), os.path.join(target, 'res')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
public = set()
for line in subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout.splitlines():
    m = re.search(r'spec resource 0x\w+ android:(\w+)/(\S+): flags=0x40000000', line)
    if m:
        public.add((m.group(1), m.group(2)))

def known(kind, name):
    return (kind, name) in public

shutil.rmtree(out_root, ignore_errors=True)
macro_re = re.compile(r'<macro name="([^"]+)">(.*?)</macro>', re.S)
newer = re.compile(r'-v(\d+)(-|$)')
dirs = [d for d in sorted(os.listdir(src_root)) if os.path.isdir(os.path.join(src_root, d, 'res'))]
macros = {}
for d in dirs:
    for root, _, files in os.walk(os.path.join(src_root, d, 'res')):
        for f in files:
            if f.endswith('.xml') and os.path.basename(root).startswith('values'):
                for m in macro_re.finditer(open(os.path.join(root, f), encoding='utf-8').read()):
                    macros[m.group(1)] = m.group(2).strip()

def attr_ok(m):
    return known('attr', m.group(1))

packages = []
for d in dirs:
    od = os.path.join(out_root, d, 'res')
    os.makedirs(od)
    for sub in os.listdir(os.path.join(src_root, d, 'res')):
        v = newer.search(sub)
        if v and int(v.group(1)) > 29:
            continue
        shutil.copytree(os.path.join(src_root, d, 'res', sub), os.path.join(od, sub))
    for root, _, files in os.walk(od):
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(root, f)
            s = o = open(p, encoding='utf-8').read()
            s = macro_re.sub('', s)
            s = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros.get(m.group(1), m.group(0)), s)
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', s)
            s = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', s)
            s = re.sub(r'(<dimen name="[^"]+">)\s*-?[0-9.]+%\s*(</dimen>)', r'\g<1>0dp\g<2>', s)
            s = re.sub(r'\s*<attr name="android:(\w+)"\s*/>', lambda m: m.group(0) if attr_ok(m) else '', s)
            s = re.sub(r'\s*<item name="android:(\w+)">[^<]*</item>', lambda m: m.group(0) if attr_ok(m) else '', s)
            s = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if attr_ok(m) or m.group(1) in ('id', 'name') else '', s)
            s = re.sub(r'@android:(color|dimen|style|drawable)/(\w+)',
                       lambda m: m.group(0) if known(m.group(1), m.group(2)) else '@null', s)
            if s != o:
                open(p, 'w', encoding='utf-8').write(s)
    refs, decl = set(), set()
    for root, _, files in os.walk(od):
        for f in files:
            if f.endswith('.xml'):
                s = open(os.path.join(root, f), encoding='utf-8').read()
                refs |= set(re.findall(r'"@id/([A-Za-z0-9_]+)"', s))
                decl |= set(re.findall(r'<item type="id" name="([^"]+)"', s))
    if refs - decl:
        os.makedirs(os.path.join(od, 'values'), exist_ok=True)
        open(os.path.join(od, 'values', 'zz_aapt1_ids.xml'), 'w').write(
            '<resources>\n' + ''.join(f'  <item type="id" name="{n}"/>\n' for n in sorted(refs - decl)) + '</resources>\n')
    manifest = open(os.path.join(src_root, d, 'AndroidManifest.xml'), encoding='utf-8').read()
    packages.append(od + ' ' + re.search(r'package="([^"]+)"', manifest).group(1))
open(os.path.join(out_root, 'packages.txt'), 'w').write('\n'.join(packages) + '\n')
print(len(macros), 'macros inlined;', len(packages), 'res folders')
