package com.zaltevex.musicplayer.models;

/**
 * Equality and hashing use only symbol and label. id, sqlOperator, displayName and shortName are
 * ignored.
 */
public class Operator {

    Long id;
    public String symbol;
    public String label;
    public String sqlOperator;
    public String displayName;
    public String shortName;

    public Operator() {}

    /**
     * id comes last in this parameter list, not first as the field order suggests.
     */
    public Operator(String symbol, String label, String sqlOperatar, String displayName,
                    String shortName, Long id) {
        this.id = id;
        this.symbol = symbol;
        this.label = label;
        this.sqlOperator = sqlOperatar;
        this.displayName = displayName;
        this.shortName = shortName;
    }

    /**
     * Leaves id and sqlOperator null.
     */
    public Operator(String symbol, String label, String displayName, String shortName) {
        this.symbol = symbol;
        this.label = label;
        this.sqlOperator = null;
        this.displayName = displayName;
        this.shortName = shortName;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean sameSame = false;

        if (object != null && Operator.class.isAssignableFrom(object.getClass()))
        {
            Operator check = (Operator) object;
            sameSame = (this.symbol == null ? check.symbol == null : this.symbol.equals(check.symbol))
                       && (this.label == null ? check.label == null : this.label.equals(check.label));
        }

        return sameSame;
    }

    @Override
    public int hashCode()
    {
        int hash = 3;
        hash = 53 * hash + (null == symbol ? 0 : symbol.hashCode());
        hash = 53 * hash + (null == label ? 0 : label.hashCode());
        return hash;
    }


    @Override
    public String toString() {
        return symbol;
    }

}
