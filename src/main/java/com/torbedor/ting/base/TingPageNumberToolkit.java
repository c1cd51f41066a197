package com.torbedor.ting.base;

public class TingPageNumberToolkit {

    /**
     * 获取当前页的Item数量
     * 
     * @param currentPageNumber 当前所在页码 从1开始
     * @param amountRaw 总数
     * @param everyPageNumber 每页的条目
     * @return
     */
    public static int getCurrentPageCount(int currentPageNumber, int amountRaw, int everyPageNumber) {
        // E.g. page 3, 10 per page, 25 items: start 20, end 25, count 5; pages past the end give 0
        // or less.
        int startIndex = (currentPageNumber - 1) * everyPageNumber;
        int endIndex = Math.min(currentPageNumber * everyPageNumber, amountRaw);
        return endIndex - startIndex;
    }

    /**
     * 总页数
     * 
     * @param everyPageNumber 每页的条目
     * @param amountRaw 总数
     * @return
     */
    public static int getSumPageCount(int everyPageNumber, int amountRaw) {
        // E.g. 25 items at 10 per page gives ceil(2.5) = 3; 0 items gives 0.
        return (int) Math.ceil((float) amountRaw / everyPageNumber);
    }
    
    public static int getBeginIndex(int pageNumber, int everyPageNumber){
        return (pageNumber - 1)*everyPageNumber;
    }
    
    public static int getEndIndex(int pageNumber, int everyPageNumber, int amountRaw){
        // Inclusive index of the page's last item, e.g. page 3, 10 per page, 25 items gives 24.
        return Math.min(pageNumber*everyPageNumber, amountRaw) - 1;
    }
}
