/*
 * Persisted and JSON-mapped record of a file attachment, stored in the FileAttachments table with
 * a string id as primary key. The no-argument constructor leaves every field at its default so
 * ORMLite and Jackson can fill it, and the secondary constructor sets all six fields at once.
 */
package ru.wellalix.ceoboard.models.entity.tasks

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Файловое вложение.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "FileAttachments")
class FileAttachment() {

    /**
     * Уникальный ИД.
     */
    @DatabaseField(id = true)
    var id: String = ""

    /**
     * Ссылка на вложение.
     */
    @DatabaseField
    var url: String = ""

    /**
     * Наименование файла.
     */
    @DatabaseField
    var name: String = ""

    /**
     * Тип файла.
     */
    @DatabaseField
    var type: String = ""

    /**
     * Размер файла.
     */
    @DatabaseField
    var size: Long = 0

    /**
     * ИД владельца вложения
     */
    @DatabaseField
    var ownerId: String = ""

    /**
     * Chains to the empty constructor first, so defaults apply and are then overwritten in
     * declaration order.
     */
    constructor(
            id: String,
            url: String,
            name: String,
            type: String,
            size: Long,
            ownerId: String
    ) : this() {
        this.id = id
        this.url = url
        this.name = name
        this.type = type
        this.size = size
        this.ownerId = ownerId
    }

    /**
     * Joins id and type with a dot, e.g. id "a1" and type "pdf" give "a1.pdf"; an empty type
     * yields "a1." with a trailing dot.
     */
    fun getFileName(): String{
        return "$id.$type"
    }
}
