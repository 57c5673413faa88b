/* Stand-in for the AIDA reference implementation (hep.aida.ref), which no registry here serves: trees and histograms in memory. */
package hep.aida.ref;

import hep.aida.IManagedObject;
import hep.aida.ITree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Folders of histograms in memory. Only "/" separates names; names may hold spaces, commas and
 * colons. A mount puts the other tree's folder itself at the mount point, so what that tree makes
 * there later shows through too. Folders list their contents sorted by name and may be read and
 * changed from several threads.
 */
public class Tree implements ITree {

    /** Names to folders or managed objects. */
    private static class Folder extends ConcurrentSkipListMap<String, Object> {
    }

    private final Folder root = new Folder();
    /** Names from the root down to the current folder. */
    private List<String> current = new ArrayList<String>();
    private final String storeName;

    public Tree(String storeName) {
        this.storeName = storeName;
    }
    public String storeName() {
        return storeName;
    }
    public void mkdir(String path) {
        put(resolve(path), new Folder());
    }
    public void cd(String path) {
        List<String> names = resolve(path);
        folder(names);
        current = names;
    }
    public void mount(String path, ITree tree, String treePath) {
        Tree other = (Tree) tree;
        put(resolve(path), other.folder(other.resolve(treePath)));
    }
    public void unmount(String path) {
        List<String> names = resolve(path);
        if (names.isEmpty() || folder(names.subList(0, names.size() - 1)).remove(names.get(names.size() - 1)) == null)
            throw new IllegalArgumentException("Nothing mounted at " + path);
    }
    public String[] listObjectNames(String path, boolean recursive) {
        List<String> names = resolve(path);
        List<String> out = new ArrayList<String>();
        list(folder(names), names.isEmpty() ? "/" : "/" + String.join("/", names) + "/", recursive, out);
        return out.toArray(new String[out.size()]);
    }
    public IManagedObject find(String path) {
        Object o = lookup(resolve(path));
        if (!(o instanceof IManagedObject))
            throw new IllegalArgumentException("No object " + path);
        return (IManagedObject) o;
    }

    /** Puts the object in the current folder under its name, replacing one of that name. */
    void add(IManagedObject o) {
        folder(current).put(o.name(), o);
    }

    /** The names of an absolute or relative path, from the root down; "." is skipped, ".." goes up. */
    private List<String> resolve(String path) {
        List<String> names = new ArrayList<String>();
        if (!path.startsWith("/"))
            names.addAll(current);
        for (String name : path.split("/")) {
            if (name.equals("..")) {
                if (!names.isEmpty())
                    names.remove(names.size() - 1);
            } else if (!name.isEmpty() && !name.equals("."))
                names.add(name);
        }
        return names;
    }
    /** The folder or object at the names, or null. */
    private Object lookup(List<String> names) {
        Object o = root;
        for (String name : names)
            o = o instanceof Folder ? ((Folder) o).get(name) : null;
        return o;
    }
    private Folder folder(List<String> names) {
        Object o = lookup(names);
        if (!(o instanceof Folder))
            throw new IllegalArgumentException("No folder /" + String.join("/", names));
        return (Folder) o;
    }
    /** Puts a folder at the names; its parent must exist and the name be free. */
    private void put(List<String> names, Folder f) {
        if (names.isEmpty() || folder(names.subList(0, names.size() - 1)).putIfAbsent(names.get(names.size() - 1), f) != null)
            throw new IllegalArgumentException("Exists: /" + String.join("/", names));
    }
    private static void list(Folder f, String prefix, boolean recursive, List<String> out) {
        for (Map.Entry<String, Object> e : f.entrySet()) {
            if (e.getValue() instanceof Folder) {
                out.add(prefix + e.getKey() + "/");
                if (recursive)
                    list((Folder) e.getValue(), prefix + e.getKey() + "/", true, out);
            } else
                out.add(prefix + e.getKey());
        }
    }
}
