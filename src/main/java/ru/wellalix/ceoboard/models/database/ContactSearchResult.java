/*
 * Value holder for one row of a contact search list. A row is either a section title with an item
 * count, or an item with a subtitle, an item type and an optional photo. Equality and hashing
 * cover every field except photo.
 */
package ru.wellalix.ceoboard.models.database;

public class ContactSearchResult {
	/**
	 * Int tags and section title strings exposed for callers; nothing in this class reads them.
	 */
	public static final int TYPE_TITLE = 1;
	public static final int TYPE_ITEM = 2;

	public static final String TITLE_PEOPLE = "Сотрудники";
	public static final String TITLE_GROUP = "Группы";
	public static final String TITLE_DIVISION = "Подразделения";
	private String uuid;
	private String title;
	private String subTitle;
	private int listType;
	private String itemType;
	private int countOfItems;
	private String photo;

	/**
	 * Title form: subTitle, itemType and photo stay null.
	 */
	public ContactSearchResult(String uuid, String title, int listType, int countOfItems) {
		this.uuid = uuid;
		this.title = title;
		this.listType = listType;
		this.countOfItems = countOfItems;
	}

	/**
	 * Item form: countOfItems stays 0 and photo stays null.
	 */
	public ContactSearchResult(String uuid, String title, String subTitle, int listType, String itemType) {
		this.uuid = uuid;
		this.title = title;
		this.subTitle = subTitle;
		this.listType = listType;
		this.itemType = itemType;
	}

	/**
	 * Item form with a photo; it runs the five-argument constructor first.
	 */
	public ContactSearchResult(String uuid, String title, String subTitle, int listType, String itemType, String photo) {
		this(uuid, title, subTitle, listType, itemType);
		this.photo = photo;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public int getListType() {
		return listType;
	}

	public void setListType(int listType) {
		this.listType = listType;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public int getCountOfItems() {
		return countOfItems;
	}

	public void setCountOfItems(int countOfItems) {
		this.countOfItems = countOfItems;
	}

	/**
	 * photo is not compared, so two results that differ only in photo are equal. A null field
	 * matches only null.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ContactSearchResult that = (ContactSearchResult) o;

		if (listType != that.listType) return false;
		if (countOfItems != that.countOfItems) return false;
		if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null) return false;
		if (title != null ? !title.equals(that.title) : that.title != null) return false;
		if (subTitle != null ? !subTitle.equals(that.subTitle) : that.subTitle != null) return false;
		return itemType != null ? itemType.equals(that.itemType) : that.itemType == null;

	}

	/**
	 * Standard 31-multiplier chain over the same fields as equals, with null counted as 0.
	 * Example: with all strings null, listType 2 and countOfItems 0, the steps give 0, 0, 0, 2, 62
	 * and then 1922.
	 */
	@Override
	public int hashCode() {
		int result = uuid != null ? uuid.hashCode() : 0;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (subTitle != null ? subTitle.hashCode() : 0);
		result = 31 * result + listType;
		result = 31 * result + (itemType != null ? itemType.hashCode() : 0);
		result = 31 * result + countOfItems;
		return result;
	}

	@Override
	public String toString() {
		// photo is left out of the text as well.
		return "ContactSearchResult{" +
				"uuid='" + uuid + '\'' +
				", title='" + title + '\'' +
				", subTitle='" + subTitle + '\'' +
				", listType=" + listType +
				", itemType='" + itemType + '\'' +
				", countOfItems=" + countOfItems +
				'}';
	}
}
