/*
 * Provides keyword suggestions and a search history through one eagerly created singleton.
 * Suggestions come from a thesaurus file that is read line by line on the first searchKey call and
 * cached in memory for later calls. Both paths filter with a case-insensitive substring match. The
 * history is loaded lazily from a newline-separated file in the libs folder, kept newest first
 * with at most ten entries, and written back after every change.
 */
package com.torbedor.ting.modules.search;

import com.torbedor.ting.base.io.FileUtils;
import com.torbedor.ting.modules.config.PATH;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SearchService
{
    private List<String> mKeyWordDatas;

    private List<String> mHistoryDatas;

    private static SearchService nInstance = new SearchService();

    private SearchService()
    {
    }

    public static SearchService getInstance()
    {

        return nInstance;
    }

    public List<String> searchKey(String text)
    {
        // The cache is created at the start of the file read. After one attempt, even a failed
        // one, later calls filter whatever lines were cached and never reread the file.
        if (mKeyWordDatas == null)
        {
            return searchKeyFromFile(text);
        } else
        {
            return searchKeyFromList(text);
        }
    }

    private List<String> searchKeyFromList(String text)
    {
        List<String> datas = new ArrayList<String>();

        for (String item : mKeyWordDatas)
        {
            if (contains(item, text))
            {
                datas.add(item);
            }
        }

        return datas;
    }

    private List<String> searchKeyFromFile(String text)
    {
        mKeyWordDatas = new ArrayList<String>();
        List<String> datas = new ArrayList<String>();

        try
        {
            FileInputStream is = new FileInputStream(PATH.getAutoCompleteThesaurus());
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            String buf;
            while ((buf = reader.readLine()) != null)
            {
                if (contains(buf, text))
                {
                    datas.add(buf);
                }

                mKeyWordDatas.add(buf);
            }
            reader.close();

            return datas;

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return datas;
    }

    public List<String> searchHistory()
    {
        // Returns the cached list itself, not a copy, so later addHistory and removeHistory calls
        // change what callers hold.
        if (mHistoryDatas != null)
        {
            return mHistoryDatas;
        } else
        {
            mHistoryDatas = searchHistoryFromFile();
        }

        return mHistoryDatas;
    }

    private List<String> searchHistoryFromFile()
    {
        mHistoryDatas = new ArrayList<String>();
        String path = PATH.getLibsDir() + "/searchhistory.csv";
        byte[] data = FileUtils.read(path);
        if (data != null && data.length > 0)
        {
            String str = new String(data);

            // split drops trailing empty strings, so the file text 'a\nb\n' yields the two entries
            // a and b.
            String[] strs = str.split("\n");

            for (String item : strs)
            {
                mHistoryDatas.add(item);
            }
        }

        return mHistoryDatas;
    }

    /**
     * Example: adding b to [a, b, c] removes the old b and gives [b, a, c]. Adding an eleventh new
     * item drops the oldest one at the end.
     */
    public void addHistory(String str)
    {
        // 如果还没有加载，直接从文件中拿
        if (mHistoryDatas == null)
        {
            searchHistoryFromFile();
        }

        // 去掉重复项目
        if (mHistoryDatas.contains(str))
        {
            mHistoryDatas.remove(str);
        }

        // 把最新的排列到最前面
        mHistoryDatas.add(0, str);

        // 最多记录10项
        if (mHistoryDatas.size() > 10)
        {
            mHistoryDatas.remove(mHistoryDatas.size() - 1);
        }

        // 再次保存到文件
        saveHistory();
    }
    public void removeHistory(String str){
    	// Expects the history to be loaded already by searchHistory or addHistory.
    	mHistoryDatas.remove(str);
    	//save to file
    	saveHistory();
    }
    private boolean contains(String strA, String strB)
    {
        if (strA == null || strB == null)
        {
            return false;
        } else
        {
            // Both sides are lowercased, so 'Abc' contains 'B' is true. A null on either side
            // gives false.
            return strA.toLowerCase().contains(strB.toLowerCase());
        }
    }

    private void saveHistory()
    {
        // Each entry is followed by a newline, so [x, y] becomes 'x\ny\n', the same form that
        // searchHistoryFromFile splits.
        String str = "";
        for (String item : mHistoryDatas)
        {
            str += item + "\n";
        }

        String path = PATH.getLibsDir() + "/searchhistory.csv";
        FileUtils.write(path, str.getBytes());
    }
}
