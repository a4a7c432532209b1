/*
 * Turns a paged JSON response into typed items and hands each page to subclass hooks.
 * handleSuccess unwraps a PagerBean, advances the page index, and converts each JSON element with
 * the ItemParser or with Gson and itemType. It then works out whether more pages remain and, when
 * a DuplicateChecker is set, keeps the running loadedItems list free of repeats before it calls
 * onPageLoaded. All hooks share the refreshing flag: it tags success, failure and cancel
 * callbacks, and only a successful page clears it.
 */
package com.renvozo.partynow.framework.network.callback;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.renvozo.partynow.framework.model.bean.base.BaseBean;
import com.renvozo.partynow.framework.network.bean.ResponseBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unnamed.AbsResponseCallback;
import unnamed.GsonProvider;
import unnamed.HttpRequest;
import unnamed.PartyLog;

public class PagerResponseCallback<T> extends AbsResponseCallback<T> {

    /**
     * True while the current load replaces the list rather than extends it; handleSuccess resets
     * it after onPageLoaded.
     */
    private boolean refreshing; // 正在刷新
    private int pageIndex;
    private ItemParser itemParser;
    private Type itemType;
    private DuplicateChecker duplicateChecker;
    /**
     * Items kept across pages for duplicate checks; it must be non-null whenever duplicateChecker
     * is set, because success clears it or appends to it.
     */
    List<T> loadedItems;
    /**
     * Compared with each page's size to decide hasMore.
     */
    private int totalCount;

    private boolean hasMore;

    public PagerResponseCallback() {
    }



    @Override
    public void handleCancel(HttpRequest request) {
        super.handleCancel(request);
        PartyLog.debug("PagerResponseCallback", "onCancel");
        onLoadCancelled(refreshing);
    }

    @Override
    public final void handleSuccessList(ArrayList<T> result) {
        super.handleSuccessList(result);
    }

    @Override
    public final void handleSuccess(T object) {
        super.handleSuccess(object);
        // A response that is not a PagerBean gets only the base handling, and no page hook is
        // called.
        if (object instanceof PagerBean) {
            PagerBean pagerBean = (PagerBean) object;
            ArrayList<T> data = new ArrayList<T>();

            // 将Json转换成实际的对象
            JsonArray array = pagerBean.getItems();
            // The prefix increment already stores the new value and the setter writes it again, so
            // pageIndex rises by one for each parsed page.
            setPageIndex(++pageIndex);

            for (int i = 0; i < array.size(); i++) {
                // Without a parser, Gson maps each element to itemType, so itemType must be set in
                // that case.
                if (itemParser != null) {
                    // 自定义对象的反序列化
                    data.add((T) itemParser.parse(array.get(i)));
                } else {
                    // 注意对象序列化的name必须要和Json的key相同
                    data.add(GsonProvider.getGson().fromJson(array.get(i), itemType));
                }
            }
            // hasMore uses this page's size before duplicates are removed.
            updateHasMore(data.size());
            if (duplicateChecker != null) {
                // 刷新时清空已有数据，不用去除重复
                if (refreshing) {
                    loadedItems.clear();
                } else {
                    // Only the new page is filtered against earlier pages; two repeats inside one
                    // page are both kept.
                    data = removeDuplicates(data);
                }
                loadedItems.addAll(data);
            }
            // The hook gets the filtered page, not loadedItems; refreshing is cleared only after
            // it returns, so the hook still sees the flag.
            onPageLoaded(data, refreshing, hasMore);
            refreshing = false;
        }
    }

    public void onPageLoaded(ArrayList<T> data, boolean refreshing, boolean hasMore) {

    }

    public void onResponseReceived(ResponseBean mResponseBean, boolean refreshing) {

    }

    public void onLoadCancelled(boolean isRefresh) {}

    @Override
    public void handleFailure(ResponseBean responseBean) {
        super.handleFailure(responseBean);
        // Failure leaves refreshing as it was, so later callbacks see the same flag until a page
        // succeeds.
        onResponseReceived(responseBean, refreshing);
    }

    /**
     * 用于确定部分item之间是否重复，供自动去重使用
     */
    public interface DuplicateChecker<T> {
        boolean isDuplicate(T oldItem, T newItem);
    }

    /**
     * Keeps each new item that no loaded item matches, testing every pair, so the cost grows with
     * page size times loadedItems size. Example: loaded [A, B] and new [B, C] with an equality
     * checker give [C].
     */
    private ArrayList<T> removeDuplicates(ArrayList<T> data) {
        ArrayList<T> result = new ArrayList<T>();
        if (data == null) {
            return result;
        }
        if (duplicateChecker == null) {
            // 没有去重规则的话不进行去重操作
            return data;
        }
        for (T item : data) {
            boolean isDuplicated = false;
            for (T i : loadedItems) {
                if (duplicateChecker.isDuplicate(i, item)) {
                    isDuplicated = true;
                    break;
                }
            }
            if (!isDuplicated) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * 用于自定义解析Json中的一个Item，需要自己写新添加的类型的反序列化
     */
    public interface ItemParser<T> {
        T parse(JsonElement json);
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Example: totalCount 20 and a page of 10 give 10 > 5, so hasMore is true; totalCount 15 and a
     * page of 10 give 5, which is not above 5, so it is false.
     */
    private void updateHasMore(int dataSize) {
        this.hasMore = totalCount - dataSize > 5;
    }

    /**
     * Shape of a paged response: a cursor string, which this class does not read, plus raw JSON
     * items that handleSuccess converts one by one.
     */
    public static class PagerBean extends BaseBean {
        private String next_cursor;

        private JsonArray items;

        public String getNext_cursor() {
            return next_cursor;
        }

        public void setNext_cursor(String next_cursor) {
            this.next_cursor = next_cursor;
        }

        public JsonArray getItems() {
            return items;
        }

        public void setItems(JsonArray items) {
            this.items = items;
        }

    }

}
