/*
 * CategoryGridFragment calls loadCategories before getCategories; queryCategory gives a cursor
 * over one type's files in the requested order, which the caller closes.
 */
package app.media;

import android.database.Cursor;

import file.category.FileCategory;
import file.category.FileType;
import file.category.SortMode;

import java.util.Map;

/**
 * File categories with their counts and sizes, and the files of each.
 */
public interface FileCategoryHelper {
    Map<FileType, FileCategory> getCategories();

    Cursor queryCategory(FileType type, SortMode order);

    void loadCategories();
}
