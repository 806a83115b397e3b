/*
 * Wraps one Realm instance that holds the app's local copy of server data and lets screens read it
 * back. Save methods write lists fetched elsewhere, either replacing a whole table or upserting by
 * primary key, inside explicit begin/commit pairs. Getters return either live managed results tied
 * to this Realm or detached copies. Cache rows record when each endpoint was last saved, so
 * validCacheEndpoint can tell callers whether a refetch is due. Calls must stay on the thread that
 * opened the Realm, as Realm instances are thread-confined.
 */
package th.co.wellatix.manager.database;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import th.co.wellatix.helper.Constants;
import th.co.wellatix.model.Adverts;
import th.co.wellatix.model.Cache;
import th.co.wellatix.model.GMStore;
import th.co.wellatix.model.Product;
import th.co.wellatix.model.Promotion;
import th.co.wellatix.model.RedeemItem;
import th.co.wellatix.model.RedeemReceipt;
import th.co.wellatix.model.Store;
import th.co.wellatix.model.User;

public class DatabaseManager {

    private static final String LOG_TAG = DatabaseManager.class.getSimpleName();

    private static DatabaseManager instance;
    private Realm realm;

    public DatabaseManager(Context context) {
        // The schema version and migration let a database written by an older schema be upgraded
        // when it is opened, instead of failing to open.
        RealmConfiguration config = new RealmConfiguration
                .Builder(context)
                .schemaVersion(MigrationDatabase.SCHEME_VERSION)
                .migration(new MigrationDatabase())
                .build();
        realm = Realm.getInstance(config);
    }

    /**
     * Uses a Realm the caller already opened and bypasses the shared singleton, so the caller owns
     * that Realm's lifetime.
     */
    public DatabaseManager(Realm realm) {
        this.realm = realm;
    }

    /**
     * Get instance of object to access information
     */
    static public synchronized DatabaseManager getInstance(Context context) {
        // The first caller's Context opens the Realm; every later call gets the same instance and
        // ignores its argument.
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public Realm getRealm() {
        return realm;
    }

    /**
     * Redeem Items
     */
    public void updateRedeemItems(List<RedeemItem> redeemItems) {

        // Remove unused data expect have redeemReceipt
        List<RedeemItem> redeemItemList = new ArrayList<>();
        // Copying into a plain list keeps the loop on a fixed set of items while rows are deleted
        // inside the transaction.
        redeemItemList.addAll(realm.where(RedeemItem.class).findAll());

        realm.beginTransaction();
        for (RedeemItem oldRedeemItem : redeemItemList) {
            // An old item is deleted only when no receipt refers to its id under the start-date
            // condition. Receipts therefore keep their items alive across refreshes.
            if (realm.where(RedeemReceipt.class).equalTo("redeemItem.id", oldRedeemItem.getId())
                    .lessThanOrEqualTo("redeemItem.startDate", new Date()).count() == 0
                    ) {

                RedeemItem deleteRedeemItem =
                        realm.where(RedeemItem.class).equalTo("id", oldRedeemItem.getId()).findFirst();
                deleteRedeemItem.deleteFromRealm();
            }
        }
        // The deletion commits first, and the new list is then upserted. For example, with old
        // items 1 and 2, a receipt for item 2 and a new list holding only 3, items 2 and 3 remain.
        realm.commitTransaction();

        // Add/ update realm redeem item
        realm.beginTransaction();
        for (RedeemItem redeemItem : redeemItems) {
            realm.copyToRealmOrUpdate(redeemItem);

        }
        realm.commitTransaction();
    }

    public List<RedeemItem> getRedeemProducts() {
        // Get only products available at this time
        Date currentDate = new Date();

        // Both date bounds are inclusive.
        RealmResults<RedeemItem> realmRedeemItem = realm.where(RedeemItem.class)
                .equalTo("redeemType", RedeemItem.REDEEM_TYPE_PRODUCT)
                .greaterThanOrEqualTo("endDate", currentDate)
                .lessThanOrEqualTo("startDate", currentDate)
                .findAllSorted("ordering", Sort.ASCENDING);

        // Returns detached copies ordered by "ordering", so callers may change them freely without
        // a transaction and without touching stored data.
        List<RedeemItem> redeemItems = realm.copyFromRealm(realmRedeemItem);

        return redeemItems;
    }

    public RedeemItem getRedeemItem(int redemptionItemId) {
        // Returns a managed object, or null when no item has that id.
        RedeemItem redeemItem = realm.where(RedeemItem.class)
                .equalTo("id", redemptionItemId).findFirst();

        return redeemItem;
    }

    public RedeemItem getRedeemCashFromCashAmount(int cashAmount) {
        // Finds a cash item by its price. The first match is returned, or null when no cash item
        // has that price.
        RedeemItem redeemItem = realm.where(RedeemItem.class)
                .equalTo("redeemType", RedeemItem.REDEEM_TYPE_CASH)
                .equalTo("price", cashAmount)
                .findFirst();

        return redeemItem;
    }

    /**
     * Promotions
     */
    public void savePromotions(List<Promotion> promotions) {
        // Delete old data
        realm.beginTransaction();
        // The delete commits on its own, so the table is briefly empty and listeners see that
        // before the new rows arrive.
        realm.delete(Promotion.class);
        realm.commitTransaction();

        // Add promotions
        realm.beginTransaction();
        for (Promotion promotion : promotions) {
            realm.copyToRealm(promotion);
        }
        realm.commitTransaction();
    }

    public RealmResults<Promotion> getPromotions() {
        // Get promotion
        RealmResults<Promotion> promotionRealmResults = realm.where(Promotion.class).findAll();

        return promotionRealmResults;
    }

    /**
     * Store
     */
    public void saveStores(List<Store> stores) {
        // Delete old data
        realm.beginTransaction();
        realm.delete(Store.class);
        realm.commitTransaction();

        // Add stores
        realm.beginTransaction();
        for (Store store : stores) {
            realm.copyToRealm(store);
        }
        realm.commitTransaction();
    }

    public List<GMStore> getStores() {
        // Get stores
        RealmResults<Store> storeRealmResults = realm.where(Store.class).findAll();

        // Convert to GMStore
        List<GMStore> gmStores = getGMStores(storeRealmResults);

        return gmStores;
    }

    public long getStoresSize() {
        // Get count stores
        return realm.where(Store.class).count();
    }

    public List<GMStore> getStores(Map<String, Boolean> storeFilter) {

        RealmQuery<Store> storeRealmQuery = realm.where(Store.class);

        // Each map entry adds an equality condition on the Store field named by its key, and all
        // conditions must hold. For example, {"parking": true, "wifi": false} matches stores with
        // parking and without wifi. An empty map returns every store.
        for (String facilityKey : storeFilter.keySet()) {
            storeRealmQuery.equalTo(facilityKey, storeFilter.get(facilityKey));
        }

        // Convert to GMStore
        RealmResults<Store> storeRealmResults = storeRealmQuery.findAll();
        List<GMStore> gmStores = getGMStores(storeRealmResults);

        return gmStores;
    }


    private List<GMStore> getGMStores(RealmResults<Store> storeRealmResults) {
        List<GMStore> gmStoreList = new ArrayList<>();
        for (Store store : storeRealmResults) {
            gmStoreList.add(new GMStore(store));
        }

        return gmStoreList;
    }

    public GMStore getGMStore(int id) {
        Store result = realm.where(Store.class)
                .equalTo("id", id)
                .findFirst();
        // Returns null instead of a wrapper when no store has that id.
        return  result != null ? new GMStore(result) : null;
    }

    /**
     * Product
     */
    public void saveProducts(List<Product> products) {
        // Delete old data
        realm.beginTransaction();
        realm.delete(Product.class);
        realm.commitTransaction();

        // Add/ update realm products
        realm.beginTransaction();
        for (Product product: products) {
            // copyToRealmOrUpdate needs a primary key, so list entries with the same key collapse
            // into one row, and the later entry wins.
            realm.copyToRealmOrUpdate(product);
        }
        realm.commitTransaction();
    }

    public RealmResults<Product> getProducts(String category) {
        // Restore
        RealmResults<Product> productRealmResults = realm.where(Product.class)
                .equalTo("category", category)
                .findAll();

        return productRealmResults;
    }

    /**
     * User
     */
    public void saveUser(User user) {
        realm.beginTransaction();

        // The stored user is looked up before the upsert because copyToRealmOrUpdate overwrites
        // every field with the incoming object.
        User realmUser = realm.where(User.class)
                .equalTo("id", user.getId())
                .findFirst();

        int t1cPoints = 0;
        if (realmUser != null) {
            t1cPoints = realmUser.getT1cBalancePoints();
        }

        User resultUser = realm.copyToRealmOrUpdate(user);

        // Restores the balance held locally, so a profile refresh does not erase it. A stored
        // balance of 500 stays 500 after saving; a user not yet stored gets 0.
        resultUser.setT1cBalancePoints(t1cPoints);
        realm.commitTransaction();
    }

    public void setUserT1CPoints(int userId, int balancePoints) {
        realm.beginTransaction();
        // Expects the user to be stored already; the managed object is changed inside the open
        // transaction.
        User user = getUser(userId);
        user.setT1cBalancePoints(balancePoints);
        realm.commitTransaction();
    }

    public User getUser(int userId) {
        // Restore
        User user = realm.where(User.class)
                .equalTo("id", userId)
                .findFirst();

        return user;
    }

    /**
     * Redeem Receipt
     */
    public void saveRedeemReceipt(RedeemReceipt redeemReceipt) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(redeemReceipt);
        realm.commitTransaction();
    }

    public RedeemReceipt getRedeemReceipt(String referenceCode) {
        // Restore
        RedeemReceipt redeemReceipt = realm.where(RedeemReceipt.class)
                .equalTo("referenceCode", referenceCode)
                .findFirst();

        return redeemReceipt;
    }


    public RealmResults<RedeemReceipt> getHistoryRedeemReceipts() {
        // Get History Transaction
        RealmResults<RedeemReceipt> realmRedeemReceiptResults = realm.where(RedeemReceipt.class)
                .findAllSorted("transactionDate", Sort.DESCENDING);

        return realmRedeemReceiptResults;
    }

    public void clearHistoryRedeemReceipts() {
        realm.beginTransaction();
        // Deletes every stored receipt. Once it has run, the next updateRedeemItems no longer
        // keeps old items alive for receipts.
        getHistoryRedeemReceipts().deleteAllFromRealm();
        realm.commitTransaction();
    }

    /**
     * Cache
     */
    public void saveCacheEndpoint(String endPoint, Date date) {
        realm.beginTransaction();
        // Records when an endpoint's data was last saved; validCacheEndpoint compares this time
        // with now.
        realm.copyToRealmOrUpdate(new Cache(endPoint, date));
        realm.commitTransaction();
    }

    public boolean validCacheEndpoint(String endPoint) {
        // Starts as valid, and each branch below can only turn it invalid.
        boolean validCache = true;

        Cache cacheObject = realm.where(Cache.class).equalTo("endpoint", endPoint).findFirst();

        if (cacheObject != null) {
            long lastUpdateTime = cacheObject.getLastUpdate().getTime();
            long currentTime = new Date().getTime();

            // The age in milliseconds since the endpoint's last save.
            long cacheTime = currentTime - lastUpdateTime;

            // Different cache time
            if (endPoint.contains(Constants.HOST_NAME + "branches")) {
                // Point branches 1 week
                if (cacheTime > Constants.CACHE_TIME_ENDPOINT_STORE) {
                    validCache = false;
                }

            } else if (cacheTime > Constants.CACHE_TIME_ENDPOINT_DEFAULT) {
                // 1 hours
                validCache = false;
            }

        } else {
            // An endpoint with no cache row has never been saved, so it always needs fetching.
            validCache = false;
        }

        return validCache;
    }


    /**
     * Adverts
     */
    public void storeAdverts(List<Adverts> advertsList) {
        realm.beginTransaction();
        // Delete and insert share one transaction, so readers never see an empty or half-filled
        // adverts table.
        realm.where(Adverts.class).findAll().deleteAllFromRealm();
        realm.copyToRealmOrUpdate(advertsList);
        realm.commitTransaction();
    }

    public List<Adverts> getAdverts() {
        RealmResults<Adverts> realmAdverts = realm.where(Adverts.class).findAll();
        // Detached copies, usable without a transaction and not written back on change.
        List<Adverts> adverts = realm.copyFromRealm(realmAdverts);

        return adverts;
    }

    public void clearData() {
        // One transaction clears all of these tables together. Either all are emptied or, if it
        // fails before commit, none are.
        realm.beginTransaction();

        // Delete old data
        realm.delete(RedeemReceipt.class);
        realm.delete(RedeemItem.class);
        realm.delete(Product.class);
        realm.delete(Store.class);
        realm.delete(Promotion.class);
        realm.delete(Cache.class);

        realm.delete(User.class);

        realm.commitTransaction();
    }
}
