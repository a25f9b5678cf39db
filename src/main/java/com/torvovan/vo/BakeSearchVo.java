package com.torvovan.vo;

/**
 * One option of the search panel: a keyword, whether it is selected and how many orders it
 * stands for. Equal by keyword.
 */
public class BakeSearchVo {
    private String keyWord;
    private boolean select;
    private int count;

    public BakeSearchVo(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        String other = ((BakeSearchVo) o).keyWord;
        return keyWord == null ? other == null : keyWord.equals(other);
    }

    @Override
    public int hashCode() {
        return keyWord == null ? 0 : keyWord.hashCode();
    }
}
