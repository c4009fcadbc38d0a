/*
 * Holds one document or folder as Gson-friendly bean fields. A page document keeps its image file
 * paths as a JSON string array in imagePaths, which getSize parses. A folder keeps its nested
 * items as a JSON array of FileItem in children, so lower levels are rebuilt by parsing that
 * string and changed by rewriting it.
 */
package core.data.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

/**
 * One document record: a database row, or a child kept as JSON inside its parent folder.
 */
public class FileItem {
    /**
     * Boxed, unlike the primitive fields, so it can stay null.
     */
    private Integer id;
    private String name;
    private int type;
    private String typeName;
    /**
     * A JSON array of path strings, not a single path.
     */
    private String imagePaths;
    private String content;
    private Long timestamp;
    private Long modifiedTime;
    private boolean folder;
    /**
     * A JSON array of nested FileItem objects; a child stored here changes only when the whole
     * string is written again.
     */
    private String children;
    private int level;
    private int step;
    /**
     * transient keeps the selection flag out of Gson output, so a saved children string never
     * records a check mark.
     */
    private transient boolean checked;
    private boolean fixed;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getTypeName() { return typeName; }
    public void setTypeName(String typeName) { this.typeName = typeName; }
    public String getImagePaths() { return imagePaths; }
    public void setImagePaths(String imagePaths) { this.imagePaths = imagePaths; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public Long getTimestamp() { return timestamp; }
    public void setTimestamp(Long timestamp) { this.timestamp = timestamp; }
    public Long getModifiedTime() { return modifiedTime; }
    public void setModifiedTime(Long modifiedTime) { this.modifiedTime = modifiedTime; }
    public boolean isFolder() { return folder; }
    public void setFolder(boolean folder) { this.folder = folder; }
    public String getChildren() { return children; }
    public void setChildren(String children) { this.children = children; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getStep() { return step; }
    public void setStep(int step) { this.step = step; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public boolean isFixed() { return fixed; }
    public void setFixed(boolean fixed) { this.fixed = fixed; }

    /** Total bytes of the page image files listed in imagePaths. */
    public long getSize() {
        long size = 0;
        if (imagePaths == null || imagePaths.isEmpty()) return size;
        List<String> paths = new Gson().fromJson(imagePaths, new TypeToken<List<String>>() {}.getType());
        // File.length returns 0 for a missing file, so a deleted page adds nothing instead of
        // failing.
        for (String path : paths) size += new File(path).length();
        return size;
    }
}
