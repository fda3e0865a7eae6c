package jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub;

import java.io.File;

import org.json.JSONObject;

/**
 * A book's descriptor as the store sends it (a JSON object): the folder it goes to, its download
 * state (storage flags and state), its content file and resources, the data and info the viewer
 * is given (the content key and the product id, as ZkBookInfo reads them), and the user the book is licensed to.
 */
public class DownloadResult {

    public static class Metadata {
        private final int directoryId;

        Metadata(int directoryId) {
            this.directoryId = directoryId;
        }

        public int getDirectoryId() {
            return directoryId;
        }
    }

    public static class Info {
        private final int flags;
        private final int state;

        Info(int flags, int state) {
            this.flags = flags;
            this.state = state;
        }

        public int getFlags() {
            return flags;
        }

        public int getState() {
            return state;
        }
    }

    public static class Content {
        private final String filePath;

        Content(String filePath) {
            this.filePath = filePath;
        }

        public String getFilePath() {
            return filePath;
        }
    }

    public static class User {
        private final String id;
        private final String name;

        User(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    protected final JSONObject json;
    private final File directory;

    /** The descriptor read from a file in the given folder; content paths are relative to it. */
    public DownloadResult(JSONObject json, File directory) {
        // The directory is null when the path has no parent; content paths then stay relative.
        this.json = json;
        this.directory = directory;
    }

    public String getBookId() {
        // An absent id reads as an empty string.
        return json.optString("book_id");
    }

    public Metadata getMetadata() {
        // Absent numbers read as 0.
        return new Metadata(json.optInt("directory_id"));
    }

    public Info getInfo() {
        return new Info(json.optInt("flags"), json.optInt("state"));
    }

    /** Whether the store offers the book's files for download. */
    public boolean isOk() {
        // Absent or non-boolean values read as false.
        return json.optBoolean("ok");
    }

    public boolean isSuccess() {
        return isOk();
    }

    public Info getState() {
        return getInfo();
    }

    public boolean isEmpty() {
        // Empty when there is no "content" key and "resources" is not true.
        return !hasContent() && !hasResources();
    }

    public boolean hasContent() {
        return json.has("content");
    }

    public boolean hasResources() {
        return json.optBoolean("resources");
    }

    public Content getContent() {
        // Null when there is no "content" key.
        return hasContent() ? new Content(new File(directory, json.optString("content")).getAbsolutePath()) : null;
    }

    public String getBookData() {
        return json.optString("key");
    }

    public String getBookInfo() {
        return json.optString("product_id");
    }

    public User getUser() {
        JSONObject user = json.optJSONObject("user");
        // Null when "user" is absent or not an object; absent fields read as empty strings.
        return user == null ? null : new User(user.optString("id"), user.optString("name"));
    }
}
