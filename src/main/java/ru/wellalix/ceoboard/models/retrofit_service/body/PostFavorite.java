/*
 * Body that adds or removes a person as a favourite, with the id sent under person_id.
 */
package ru.wellalix.ceoboard.models.retrofit_service.body;

public class PostFavorite {
    private String person_id;
    private String action;

    public PostFavorite(String person_id, boolean faforite) {
        this.person_id = person_id;
        // true sends action "add" and false sends "delete".
        if (faforite) {
            this.action = "add";
        } else {
            this.action = "delete";
        }
    }
}
