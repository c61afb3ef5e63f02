package ru.wellalix.ceoboard.models.entity;

import java.util.List;

/**
 * One emission of a list loader: either the data, a loading flag change, or an error message.
 * The constructor used decides the type.
 */
public class EntityData<T> {

    public enum TYPE {
        DATA,
        PROGRESS,
        ERROR
    }

    public TYPE type;

    public List<T> listEntity;

    public boolean isLoading;

    public String error;

    public EntityData(List<T> listEntity) {
        this.type = TYPE.DATA;
        this.listEntity = listEntity;
    }

    public EntityData(boolean isLoading) {
        this.type = TYPE.PROGRESS;
        this.isLoading = isLoading;
    }

    public EntityData(String error) {
        this.type = TYPE.ERROR;
        this.error = error;
    }

    public boolean isData() {
        return type == TYPE.DATA;
    }
}
