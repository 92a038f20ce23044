/** Stand-in for the Android support library's FileProvider (not served by any registry here): content:// URIs for the files under the roots its android.support.FILE_PROVIDER_PATHS meta-data names. */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {
    /**
     * Meta-data is re-read and roots re-canonicalised on every call here; the library caches one
     * path strategy per authority.
     */
    private static Map<String, File> roots(Context context, String authority) {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null || info.metaData == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        Map<String, File> roots = new HashMap<>();
        try (XmlResourceParser in = context.getResources().getXml(info.metaData.getInt("android.support.FILE_PROVIDER_PATHS"))) {
            for (int type = in.next(); type != XmlPullParser.END_DOCUMENT; type = in.next()) {
                if (type != XmlPullParser.START_TAG) continue;
                String tag = in.getName(), name = in.getAttributeValue(null, "name"), path = in.getAttributeValue(null, "path");
                File base = "root-path".equals(tag) ? new File("/")
                        : "files-path".equals(tag) ? context.getFilesDir()
                        : "cache-path".equals(tag) ? context.getCacheDir()
                        : "external-path".equals(tag) ? Environment.getExternalStorageDirectory()
                        : "external-files-path".equals(tag) ? context.getExternalFilesDir(null)
                        : "external-cache-path".equals(tag) ? context.getExternalCacheDir() : null;
                if (base != null && name != null) roots.put(name, new File(base, path == null ? "" : path).getCanonicalFile());
            }
        } catch (IOException | org.xmlpull.v1.XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS meta-data", e);
        }
        return roots;
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        Map.Entry<String, File> best = null;
        for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
            String rootPath = root.getValue().getPath();
            boolean inside = path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
            if (inside && (best == null || rootPath.length() > best.getValue().getPath().length())) best = root;
        }
        if (best == null) throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        String relative = path.substring(best.getValue().getPath().length()).replaceFirst("^/", "");
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(best.getKey()) + '/' + Uri.encode(relative, "/")).build();
    }

    private File getFileForUri(Uri uri) {
        String path = uri.getEncodedPath();
        int split = path.indexOf('/', 1);
        File root = split < 0 ? null : roots(getContext(), uri.getAuthority()).get(Uri.decode(path.substring(1, split)));
        if (root == null) throw new IllegalArgumentException("Unable to find configured root for " + uri);
        try {
            File file = new File(root, Uri.decode(path.substring(split + 1))).getCanonicalFile();
            if (!file.getPath().startsWith(root.getPath())) throw new SecurityException("Resolved path jumped beyond configured root");
            return file;
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + uri);
        }
    }

    /**
     * No attachInfo check here: the library throws SecurityException when the provider is exported
     * or does not grant URI permissions.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFileForUri(uri);
        if (projection == null) projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            // Unknown projection columns stay with a null value here, whereas the library drops
            // them from the cursor's columns.
            row[i] = OpenableColumns.DISPLAY_NAME.equals(projection[i]) ? file.getName() : OpenableColumns.SIZE.equals(projection[i]) ? (Object) file.length() : null;
        }
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = getFileForUri(uri).getName();
        // A name with no dot is looked up whole as an extension here; the library returns
        // application/octet-stream for it directly.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        return mime != null ? mime : "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getFileForUri(uri).delete() ? 1 : 0;
    }
}
