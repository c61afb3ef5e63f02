/*
 * Bundles, for one signed-in User, the data manager and the repositories that work on that user's
 * data. The constructor builds them once, in dependency order, and the getters return those same
 * instances for the object's lifetime, so every caller holding one Account shares them.
 */
package ru.wellalix.ceoboard.models.accounts;

import android.content.Context;

import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.data.repositories.FileAttachmentsRepository;
import ru.wellalix.ceoboard.models.data.repositories.FrequentlyUsedContactRepository;
import ru.wellalix.ceoboard.models.data.repositories.MonitorRepository;
import ru.wellalix.ceoboard.models.data.repositories.PromoCodeRepository;
import ru.wellalix.ceoboard.models.data.repositories.ReportShareDataRepository;
import ru.wellalix.ceoboard.models.data.repositories.TeamRepository;
import ru.wellalix.ceoboard.models.entity.User;

/**
 * Аккаунт.
 */
public class Account {
    private DataManager dataManager;
    /**
     * The user every repository here was created for; it is never replaced, so a different user
     * needs a new Account.
     */
    private User user;
    private MonitorRepository monitorRepository;
    private FileAttachmentsRepository fileAttachmentsRepository;
    private TeamRepository teamRepository;
    private PromoCodeRepository promoCodeRepository;
    private ReportShareDataRepository reportShareDataRepository;
    private FrequentlyUsedContactRepository frequentlyUsedContactRepository;

    /**
     * Конструктор.
     */
    public Account(Context app, User user) {
        this.user = user;
        // Built first because the DataManager below takes it as a dependency.
        this.fileAttachmentsRepository = new FileAttachmentsRepository(user);
        this.dataManager = new DataManager(app, user, fileAttachmentsRepository);
        // The monitor and team repositories work through the database helper of the DataManager's
        // database, so they can only be created after dataManager is set.
        this.monitorRepository = new MonitorRepository(dataManager.getDatabase().getDatabaseHelper());
        this.teamRepository = new TeamRepository(dataManager.getDatabase().getDatabaseHelper());
        // Promo code and report share repositories are built from the user alone, not from the
        // local database.
        this.promoCodeRepository = new PromoCodeRepository(user);
        this.reportShareDataRepository = new ReportShareDataRepository(user);
        // Takes the whole DataManager, so it too must come after it.
        this.frequentlyUsedContactRepository = new FrequentlyUsedContactRepository(dataManager);
    }

    /**
     * Менеджер данных.
     */
    public DataManager getDataManager() {
        return dataManager;
    }

    /**
     * Пользователь.
     */
    public User getUser() {
        return user;
    }

    /**
     * Репозиторий показателей.
     */
    public MonitorRepository getMonitorRepository() {
        return monitorRepository;
    }

    /**
     * Репозиторий сотрудников.
     */
    public TeamRepository getTeamRepository() {
        return teamRepository;
    }


    /**
     * Репозиторий вложений к задачам.
     */
    public FileAttachmentsRepository getFileAttachmentsRepository() { return fileAttachmentsRepository; }

    /**
     * Репозиторий промокодов.
     */
    public PromoCodeRepository getPromoCodeRepository() {
        return promoCodeRepository;
    }

    /**
     * Репозиторий отчетов для доступа c другого устройства.
     */
    public ReportShareDataRepository getReportShareDataRepository() {
        return reportShareDataRepository;
    }

    /**
     * Репозиторий часто используемых контактов для добавления участников в задачу и отчетах.
     */
    public FrequentlyUsedContactRepository getFrequentlyUsedContactRepository() {
        return frequentlyUsedContactRepository;
    }
}
