/*
 * Queries Android's MediaStore for file categories such as images, audio, documents, big files and
 * downloads. It counts and sizes each category, and it returns sorted cursors over a category's
 * files. loadCategories resets the running totals and, for each entry in the static category map,
 * resolves a content Uri and builds a SQL selection. It then runs a COUNT/SUM query, writes the
 * result into the FileCategory and adds it to totals for the app entry. queryCategory reuses the
 * same Uri and selection with a sort order built from the SortMode. initialize must have run
 * before any query, because only it sets the resolver and context. The big-file threshold is kept
 * in default SharedPreferences and adjusted after each big-file count.
 */
package app.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.mtp.MtpConstants;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import app.storage.StorageUtils;

import com.simple.filemanager.R;

import file.category.FileCategory;
import file.category.FileType;
import file.category.SortMode;

import logging.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 媒体类别管理器
 */
public class MediaCategoryManager extends AbstractCategoryHelper implements FileCategoryHelper {
	private static final String TAG = "MediaCategoryManager";

	/**
	 * Set only by initialize; the private constructor used by getInstance leaves both this and
	 * context null.
	 */
	private ContentResolver resolver;

	private Context context;

	/**
	 * Running totals across categories: reset at the start of loadCategories and summed by
	 * loadCategoryStats.
	 */
	private int count = 0;

	/**
	 * 总文件大小
	 */
	private long totalSize = 0;
	
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static MediaCategoryManager instance;

	private FileCategory appCategory;

	/**
	 * 多媒体信息查询参数
	 */
	public static final class Projection {
		/**
		 * The trailing comments give each column's index in a cursor returned by queryCategory.
		 */
		public static final String[] columns = new String[] {
				"_id", // 0
				"_data", // 1
				"_size", // 2
				"date_modified", // 3
		};
	}
	
	/**
	 * 文件类别定义
	 */
	private static Map<FileType, FileCategory> categories = new LinkedHashMap<FileType, FileCategory>();
	
	static {
		// Registration order here is the iteration order of loadCategories and getCategories,
		// because the map is a LinkedHashMap. THEME and NEW_PHOTOS get no entry, so they are never
		// counted, though queryCategory still handles them.
		FileType type = FileType.IMAGE;
		categories.put(type, new FileCategory(type, R.string.category_images, R.drawable.category_pic_holder));
		type = FileType.AUDIO;
		categories.put(type, new FileCategory(type, R.string.category_audios, R.drawable.category_music_holder));
		type = FileType.VIDEO;
		categories.put(type, new FileCategory(type, R.string.category_videos, R.drawable.category_video_holder));
		type = FileType.DOCUMENT;
		categories.put(type, new FileCategory(type, R.string.category_documents, R.drawable.category_doc_holder));
		type = FileType.APK;
		categories.put(type, new FileCategory(type, R.string.category_apks, R.drawable.category_apk_holder));
		type = FileType.ARCHIVE;
		categories.put(type, new FileCategory(type, R.string.category_archives, R.drawable.category_zip_holder));
		type = FileType.BIG_FILE;
		categories.put(type, new FileCategory(type, R.string.category_bigfile, R.drawable.category_bigfile_holder));
		type = FileType.NEW_FILE;
		categories.put(type, new FileCategory(type, R.string.category_newfile, R.drawable.category_newfile_holder));
		type = FileType.DOWNLOAD;
		categories.put(type, new FileCategory(type, R.string.category_download, R.drawable.category_download_holder));
	}

	public MediaCategoryManager(Context context) {
		initialize(context);
	}

	private MediaCategoryManager() {
    }

    public void initialize(Context context) {
        // Replaces any earlier context, so a getInstance object can be bound to a context
        // afterwards.
        this.context = context;
        this.resolver = context.getContentResolver();
    }

	/**
	 * 构建排序语句
	 */
	 private String buildSortOrder(FileType type, SortMode sortMode) {
		StringBuilder sb = new StringBuilder();

		// If sortMode matches none of these cases, the builder stays empty and null is returned,
		// leaving the order to the provider's default.
		switch (sortMode) {
		case NAME:
			// Audio and video sort by display name, and every other type by the title column, both
			// case-insensitive.
			if (type == FileType.AUDIO || type == FileType.VIDEO) {
				sb.append(Audio.Media.DISPLAY_NAME).append(" COLLATE NOCASE ")
						.append("ASC");
			} else
				sb.append(Audio.Media.TITLE).append(" COLLATE NOCASE ")
						.append("ASC");
			break;

		case SIZE:
			sb.append(Images.Media.SIZE).append(" ").append("DESC");
			break;

		case DATE:
			sb.append(Images.Media.DATE_MODIFIED).append(" ").append("DESC");
			break;

		case TYPE:
			// TYPE sorts by MIME type and then by title within each type, both ascending.
			sb.append(FileColumns.MIME_TYPE).append(" ").append("ASC")
					.append(",").append(Audio.Media.TITLE).append(" ")
					.append("ASC");
			break;

		}

		return sb.length() > 0 ? sb.toString() : null;
	}

	/**
	 * 构建查询过滤语句
	 *
	 * @param type
	 *            类型
	 */
	private String buildSelection(FileType type) {
		// Types without a case here, such as IMAGE, AUDIO and VIDEO, get a null selection, so the
		// query matches every row of their Uri.
		String selection = null;

		switch (type) {

		case BIG_FILE:
			selection = bigFileSelection();
			break;

		case NEW_FILE:
			// date_modified holds seconds, so the current time is divided by 1000 and 604800
			// seconds (7 days) are subtracted. Only rows with a non-zero media_type are kept.
			long date = (System.currentTimeMillis() / 1000) - (7 * 24 * 60 * 60);

			selection = "(" + FileColumns.MEDIA_TYPE + " !=0) and ("
					+ Images.Media.DATE_MODIFIED + ">" + date + ")";

			break;
		case DOWNLOAD:
			// The trailing slash stops a sibling directory that shares the prefix from matching.
			// For example, "/sdcard/Download/" has length 17, giving substr(_data, 1, 17) compared
			// with the quoted path.
			String downloadPath = StorageUtils.getDownloadDir() + "/";

			// Prefix match on the path: the first downloadPath.length() characters of _data must
			// equal the quoted download directory with its trailing slash.
			selection = "substr(" + FileColumns.DATA + ", 1, "
					+ downloadPath.length() + ") = " + DatabaseUtils.sqlEscapeString(downloadPath);
			break;

		case NEW_PHOTOS:
			long weekAgo = (System.currentTimeMillis() / 1000) - (7 * 24 * 60 * 60);

			selection = "(" + Images.Media.DATE_MODIFIED + ">" + weekAgo + ")";
			break;

		case DOCUMENT:
		case THEME:
		case ARCHIVE:
		case APK:
			// 利用文件的后缀名来过滤指定类型的文件
			StringBuilder selectionBuilder = new StringBuilder();

			// FORMAT_ASSOCIATION rows are directories in MediaStore, so a folder whose name ends
			// like an extension is excluded.
			selectionBuilder.append("(format != ")
					.append(MtpConstants.FORMAT_ASSOCIATION)
					.append(") AND (");

			for (String selectExtension : type.getExtensions()) {
				int length = selectExtension.length();

				// For extension "pdf" (length 3) this emits INSTR(SUBSTR(_data,
				// LENGTH(_data)-3),'.pdf')>0, which tests whether the last four characters of the
				// path contain ".pdf".
				selectionBuilder.append("INSTR(SUBSTR(").append(FileColumns.DATA)
						.append(", LENGTH(").append(FileColumns.DATA)
						.append(")-").append(length).append("),'.")
						.append(selectExtension).append("')>0 OR ");
            }

			// cut off the trailing " OR "
			selection = selectionBuilder.substring(0, selectionBuilder.lastIndexOf("0") + 1) + ")";
			break;

		}

		return selection;
	}

	/**
	 * 大文件过滤大小
	 */
	private String bigFileSelection() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);

		String bigFileStr = "pref_bigfile_size";
		// Default threshold is 10 MiB (1024*1024*10 = 10485760 bytes); a stored preference
		// overrides it.
		long defaultSize = 1024 * 1024 * 10;

		return Images.Media.SIZE + " > "
                + pref.getLong(bigFileStr, defaultSize);
	}
	
	/**
	 * 获取内容Uri
	 *
	 * @param type 文件类型
	 */
	private Uri contentUri(FileType type) {
		// Types outside these cases return null, which loadCategoryStats reports as false and
		// queryCategory as a null cursor.
		Uri uri = null;

		switch (type) {

		case AUDIO:
			uri = Audio.Media.EXTERNAL_CONTENT_URI;
			break;
		case VIDEO:
			uri = Video.Media.EXTERNAL_CONTENT_URI;
			break;
		case IMAGE:
			uri = Images.Media.EXTERNAL_CONTENT_URI;
			break;
		case DOWNLOAD:
		case DOCUMENT:
		case THEME:
		case ARCHIVE:
		case APK:
		case BIG_FILE:
		case NEW_FILE:
			uri = MediaStore.Files.getContentUri("external");
			break;
		case NEW_PHOTOS:
			uri = Images.Media.EXTERNAL_CONTENT_URI;
			break;

		}

		return uri;
	}

	/**
	 * 获取单例对象
	 */
	public static MediaCategoryManager getInstance() {
		// An instance made here has no context or resolver until initialize is called on it.
		if (instance == null) {
			instance = new MediaCategoryManager();
		}

		return instance;
	}


	/**
	 * 加载多媒体分类信息
	 * @param type 文件类型
	 * @param category 分类实体对象
	 */
	private boolean loadCategoryStats(FileType type, FileCategory category) {
		Cursor cursor = null;
		boolean isOk = true;

		// The aggregate query yields one row: column 0 counts the matching rows and column 1 sums
		// their sizes.
		String[] columns = new String[] { "COUNT("
				+ FileColumns._ID + ")", "SUM(" + FileColumns.SIZE + ")" };

        try {
            // 获取媒体的Uri
            Uri uri = contentUri(type);

            // 构建查询过滤
            String selection = buildSelection(type);

            if (uri == null) {
                return false;
            }

            cursor = resolver.query(uri, columns, selection, null, null);

            // 判断是否加载成功
            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    int count = cursor.getInt(0);
                    long size = cursor.getLong(1);

                    category.setTotal(count);
                    category.setSize(size);

                    // Putting a value for an existing key is not a structural change, so this is
                    // allowed during loadCategories' iteration over the key set and keeps the
                    // insertion order.
                    categories.put(type, category);

                    Logger.log(TAG, "loadMediaInformation, category:" + category);

                    // Qualified to reach the field, because the local count declared above shadows
                    // it.
                    MediaCategoryManager.this.count += count;
                    totalSize += size;

                    // The threshold is adjusted after counting, so a new value only affects the
                    // next load.
                    if (type == FileType.BIG_FILE) {
                        // adjust size only when big file
                        try {
                            adjustBigFileThreshold(count);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // 游标失败
                    Logger.log(TAG, "loadMediaInformation, cursor.moveToFirst() failed.");
                    isOk = false;
                }
            } else {
                isOk = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isOk = false;
        } finally {
            // 注销资源
            if (cursor != null) {
                cursor.close();
            }
        }

        // 返回处理状态
        return isOk;
    }

    /**
     * More than 100 big files raise the threshold by half, e.g. 10 MiB to 15 MiB. Fewer than 10
     * lower it by a quarter, but never below the 10 MiB default: 15 MiB becomes 11.25 MiB, then
     * 8.4 MiB is clamped to 10 MiB. Counts from 10 to 100 leave it unchanged.
     */
    private void adjustBigFileThreshold(long amount) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);

        String bigFileStr = "pref_bigfile_size";
        long defaultSize = 1024 * 1024 * 10;
        long bigFileSize = pref.getLong(bigFileStr,
                defaultSize);

        if (amount > 100) {
            // 增加阈值
            long newSize = (long)(bigFileSize * 1.5);

            pref.edit().putLong(bigFileStr, newSize).apply();
        } else if (amount < 10 && bigFileSize > defaultSize) {
            // 降低阈值
            long newSize = (long)(bigFileSize * 0.75);

            newSize = newSize > defaultSize ? newSize
                    : defaultSize;

            pref.edit().putLong(bigFileStr, newSize).apply();
        }
    }

	@Override
	public Map<FileType, FileCategory> getCategories() {
		// Returns the static map itself, shared by every instance, so changes through it are
		// visible everywhere.
		return categories;
	}

	@Override
	public Cursor queryCategory(FileType type, SortMode order) {
		// Rows carry the four Projection columns. A type with no Uri yields null; otherwise the
		// caller owns the returned cursor and must close it.
		Uri uri = contentUri(type);
		String sortOrder = buildSortOrder(type, order);

		// 构建查询过滤语句
		String selection = buildSelection(type);

		if (uri == null) {

            Logger.logFormat(TAG, "invalid uri, category: %s", type.getLabel());

			return null;
		}

		return resolver
				.query(uri, Projection.columns, selection, null, sortOrder);
	}

	@Override
	public void loadCategories() {
		// Totals are reset so that repeated loads don't accumulate across calls.
		count = 0;
		totalSize = 0;
        // 遍历类别集合加载其类型的文件信息
        for (FileType type : categories.keySet()) {
			// The result is ignored; a failed category keeps its previous total and size.
			loadCategoryStats(type, categories.get(type));
		}
		
		// The app entry carries the counts and sizes summed over the categories of this load.
		appCategory = new FileCategory(FileType.APP_MM);
		
		appCategory.setTotal(count);
		appCategory.setSize(totalSize);
	}

}
