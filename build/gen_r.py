"""Adds the navigation graphs (built as xml) to the library's R classes, and writes an R class for each AAR package that has symbols, with the ids that aapt gave the same
resources in the library's R.txt, so that the AARs' code finds its resources in the resources APK."""
import os, re, sys

aar_root, app_symbols, out, navigation = sys.argv[1:5]
ids = {}
for line in open(app_symbols):
    kind, typ, name, value = line.rstrip('\n').split(' ', 3)
    ids[(typ, name)] = (kind, value)
for d in sorted(os.listdir(aar_root)):
    rtxt = os.path.join(aar_root, d, 'R.txt')
    if not os.path.exists(rtxt) or not os.path.getsize(rtxt):
        continue
    package = re.search(r'package="([^"]+)"', open(os.path.join(aar_root, d, 'AndroidManifest.xml')).read()).group(1)
    classes = {}
    for line in open(rtxt):
        kind, typ, name, _ = line.rstrip('\n').split(' ', 3)
        if (typ, name) in ids:
            classes.setdefault(typ, []).append('    public static %s %s = %s;\n' % (kind, name, ids[(typ, name)][1]))
    path = os.path.join(out, *package.split('.'))
    os.makedirs(path, exist_ok=True)
    with open(os.path.join(path, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % package)
        for typ, fields in sorted(classes.items()):
            f.write('  public static final class %s {\n%s  }\n' % (typ, ''.join(fields)))
        f.write('}\n')
graphs = sorted(f[:-4] for f in os.listdir(navigation)) if os.path.isdir(navigation) else []
if graphs:
    nav = '  public static final class navigation {\n%s  }\n' % ''.join(
        '    public static final int %s = %s;\n' % (g, ids[('xml', g)][1]) for g in graphs if ('xml', g) in ids)
    for package in ('com.solsaren.poweredby', 'dosh.core'):
        path = os.path.join(out, *package.split('.'), 'R.java')
        s = open(path).read()
        open(path, 'w').write(s[:s.rindex('}')] + nav + '}\n')
