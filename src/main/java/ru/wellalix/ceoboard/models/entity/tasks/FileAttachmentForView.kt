package ru.wellalix.ceoboard.models.entity.tasks

import java.io.File

import org.apache.commons.io.FilenameUtils

import ru.wellalix.ceoboard.models.data.repositories.FileAttachmentsRepository

/**
 * Модель дял отображения во вью вложения.
 */
data class FileAttachmentForView(
    val id: String,
    /**
     * Имя файла.
     */
    val title: String,
    /**
     * Тип файла.
     */
    val type: Int,
    /**
     * Ссылка на файл.
     */
    val url: String,
    /**
     * Состояние файла.
     * 1 - контент
     * 2 - загрузить
     * 3 - загружается
     * 4 - загрузить ошибка
     */
    var state: Int
) {

    /**
     * Takes the extension from title, which convertAttachmentsForView builds as name + "." + type.
     * Name "report" and type "pdf" give title "report.pdf", so the file is "<id>.pdf", the same
     * name as FileAttachment.getFileName. A title with no dot gives an empty extension and a name
     * of "<id>.".
     */
    fun getFile(): File{
        return File(FileAttachmentsRepository.ATTACHMENTS_FOLDER, "$id.${FilenameUtils.getExtension(title)}")
    }

    fun isFileForUpload(): Boolean {
        return url.contains("content://")
    }

    companion object {

        /**
         * Вложение для просмотра, контент.
         */
        const val ATTACHMENT_FILE_STATE_CONTENT = 1

        /**
         * Вложение для просмотра, готовое к загрузке.
         */
        const val ATTACHMENT_FILE_STATE_READY_TO_LOAD = 2

        /**
         * Вложение для просмотра, загружается.
         */
        const val ATTACHMENT_FILE_STATE_LOADING = 3

        /**
         * Вложение для просмотра, ошибка.
         */
        const val ATTACHMENT_FILE_STATE_ERROR = 4

        /**
         * View-type codes returned by convertType; any extension not listed below maps to
         * ATTACHMENT_FILE_VIEW_TYPE_UNKNOWN.
         */
        const val ATTACHMENT_FILE_VIEW_TYPE_IMAGE = 1
        const val ATTACHMENT_FILE_VIEW_TYPE_XLS = 2
        const val ATTACHMENT_FILE_VIEW_TYPE_DOC = 3
        const val ATTACHMENT_FILE_VIEW_TYPE_PDF = 4
        const val ATTACHMENT_FILE_VIEW_TYPE_TXT = 5
        const val ATTACHMENT_FILE_VIEW_TYPE_PPT = 6
        const val ATTACHMENT_FILE_VIEW_TYPE_ZIP = 7
        const val ATTACHMENT_FILE_VIEW_TYPE_UNKNOWN = 19

        /**
         * Matching is exact and case-sensitive, so "PNG" or "Jpg" fall through to the unknown
         * type.
         */
        private val IMAGE_TYPES = listOf("png", "jpg", "jpeg")
        private val XLS_TYPES = listOf("xls", "xlsx")
        private val DOC_TYPES = listOf("doc", "docx")
        private val PDF_TYPES = listOf("pdf")
        private val TXT_TYPES = listOf("txt")
        private val PPT_TYPES = listOf("pptx")
        private val ZIP_TYPES = listOf("zip")

        /**
         * Tests every list in turn, and a later match overwrites an earlier one. The lists share
         * no entries, so at most one assignment happens. A null type skips all checks and stays
         * unknown.
         */
        private fun convertType(type: String?): Int {
            var resultType = ATTACHMENT_FILE_VIEW_TYPE_UNKNOWN

            type?.let {
                if (IMAGE_TYPES.contains(type)) {
                    resultType = ATTACHMENT_FILE_VIEW_TYPE_IMAGE
                }
                if (XLS_TYPES.contains(type)) {
                    resultType = ATTACHMENT_FILE_VIEW_TYPE_XLS
                }
                if (DOC_TYPES.contains(type)) {
                    resultType = ATTACHMENT_FILE_VIEW_TYPE_DOC
                }
                if (PDF_TYPES.contains(type)) {
                    resultType = ATTACHMENT_FILE_VIEW_TYPE_PDF
                }
                if (TXT_TYPES.contains(type)) {
                    resultType = ATTACHMENT_FILE_VIEW_TYPE_TXT
                }
                if (PPT_TYPES.contains(type)) {
                    resultType = ATTACHMENT_FILE_VIEW_TYPE_PPT
                }
                if (ZIP_TYPES.contains(type)) {
                    resultType = ATTACHMENT_FILE_VIEW_TYPE_ZIP
                }
            }

            return resultType
        }

        /**
         * Метод для перевода списка вложений в тасках к виду для отображения.
         *
         * @param attachments Вложений в тасках.
         * @param loadingAttachments Множество ID файлов, что загружаются.
         * @param errorAttachments Множество ID файлов, что загрузились с ошибкой.
         */
        fun convertAttachmentsForView(
                attachments: List<FileAttachment>,
                loadingAttachments: Set<String>,
                errorAttachments: Set<String>,
                fileAttachmentsRepository: FileAttachmentsRepository
        ): List<FileAttachmentForView> {
            // Output keeps the input order, one view item per attachment.
            val resultList = ArrayList<FileAttachmentForView>()

            for (it in attachments) {
                // Priority is loading, then error, then the repository check. An attachment in
                // both sets shows as loading. Each set is matched on either the id or the url, so
                // entries keyed by either value are found.
                val state: Int = if (loadingAttachments.contains(it.id)
                        || loadingAttachments.contains(it.url)
                ) {
                    ATTACHMENT_FILE_STATE_LOADING
                }
                else if (errorAttachments.contains(it.id) || errorAttachments.contains(it.url) ){
                    ATTACHMENT_FILE_STATE_ERROR
                }
                else {

                    // если файл пока не скачен, значит нужно отобразить кнопку загрузки
                    if (fileAttachmentsRepository.isFileNeedToLoad(it)) {
                        ATTACHMENT_FILE_STATE_READY_TO_LOAD
                    } else {
                        ATTACHMENT_FILE_STATE_CONTENT
                    }
                }

                // The title is always name + "." + type, even when type is empty, e.g. "notes.".
                resultList.add(
                        FileAttachmentForView(
                                id = it.id,
                                title = it.name + "." + it.type,
                                type = convertType(it.type),
                                url = it.url,
                                state = state
                        )
                )
            }

            return resultList
        }
    }
}
