/*
 * Stand-in for lapism SearchView's SearchItem (com.lapism:searchview 2.x as patched by the app; not
 * served here): one suggestion row. text is shown; typeItem and idType are the caller's tags
 * (e.g. an entity type and an entity id: new SearchItem(title, Division.ID_DIVISION, id)).
 */
package com.lapism.searchview.adapter;

public class SearchItem {

    private final CharSequence text;
    private final String typeItem;
    private final String idType;

    public SearchItem(CharSequence text) {
        this(text, "", "");
    }

    public SearchItem(CharSequence text, String typeItem, String idType) {
        this.text = text;
        this.typeItem = typeItem;
        this.idType = idType;
    }

    public CharSequence getText() {
        return text;
    }

    public String getTypeItem() {
        return typeItem;
    }

    public String getIdType() {
        return idType;
    }

    @Override
    public String toString() {
        return String.valueOf(text);
    }
}
