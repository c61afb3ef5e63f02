/*
 * Describes a document reference stored in the document_base table through ORMLite and read or
 * written as JSON by both Jackson and Gson under the same snake-case names. Unknown JSON
 * properties are ignored, and every field defaults to an empty string, so a new object never holds
 * nulls.
 */
package ru.wellalix.ceoboard.models.entity

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@Suppress("WeakerAccess")
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "document_base")
class DocumentBase() {

    /**
     * Sets only id and type, so ownerId, the primary key column, keeps its empty default.
     */
    constructor(id: String, type: String) : this() {
        this.id = id
        this.type = type
    }

    companion object {
        const val ID_PROPERTY_NAME = "id"
        const val OWNER_ID_PROPERTY_NAME = "owner_id"
        const val TYPE_PROPERTY_NAME = "type"
        const val TITLE_PROPERTY_NAME = "title"
        const val URL_NAME = "url"
        /**
         * Despite its name, this is the primary key column behind ownerId, not the column of the
         * id field.
         */
        const val ID_COLUMN_NAME = "owner_id"

        const val DOCUMENT_TYPE_KEY = "BASE_DOCUMENT_TYPE_KEY"
        const val DOCUMENT_ID_KEY = "BASE_DOCUMENT_ID_KEY"
    }

    enum class DocumentType(val type: String) {
        REPORT("report"),
        TASK("task"),
        ORDER("order"),
        NOTIFICATION("notification"),
        FILE("file")
    }

    /**
     * ORMLite treats owner_id as the row identity, so two objects with the same ownerId map to one
     * row even if their id values differ.
     */
    @DatabaseField(columnName = "owner_id", id = true)
    @JsonProperty("owner_id")
    @SerializedName("owner_id")
    var ownerId = ""

    @DatabaseField
    @JsonProperty(ID_PROPERTY_NAME)
    @SerializedName(ID_PROPERTY_NAME)
    var id = ""

    @DatabaseField
    @JsonProperty(TYPE_PROPERTY_NAME)
    @SerializedName(TYPE_PROPERTY_NAME)
    var type = ""

    @DatabaseField
    @JsonProperty(TITLE_PROPERTY_NAME)
    @SerializedName(TITLE_PROPERTY_NAME)
    var title = ""

    @DatabaseField
    @JsonProperty(URL_NAME)
    @SerializedName(URL_NAME)
    var url = ""

}
