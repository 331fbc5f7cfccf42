/*
 * Mutable holder for one group of gallery entries: a type code, an icon, an item list and a total
 * count. The count is set separately from the list.
 */
package media.gallery;

import android.graphics.drawable.Drawable;

import java.util.List;

public class FolderItem {
   private int count;
   private Drawable icon;
   private List items;
   private int type;

   public List getItems() {
      return this.items;
   }

   public void setItems(List items) {
      this.items = items;
   }

   public Drawable getIcon() {
      return this.icon;
   }

   public void setIcon(Drawable icon) {
      this.icon = icon;
   }

   public int getType() {
      return this.type;
   }

   public void setType(int type) {
      this.type = type;
   }

   public void setCount(int count) {
      this.count = count;
   }

   /**
    * This constructor leaves items null, so readers must handle a missing list.
    */
   public FolderItem(int type) {
      super();
      this.type = type;
      this.items = null;
   }

   public FolderItem() {
      super();
   }
}
