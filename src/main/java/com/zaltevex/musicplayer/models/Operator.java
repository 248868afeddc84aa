/*
 * Holds one condition operator as a display name, sqlOperator, an optional secondSqlOperator and a
 * valuePrefix and valueSuffix, with value equality over the name and sqlOperator pair.
 */
package com.zaltevex.musicplayer.models;

/**
 * Equality and hashing use only name and sqlOperator. id, secondSqlOperator, valuePrefix and
 * valueSuffix are ignored.
 */
public class Operator {

    /**
     * Package-private so SmartCondition.setOperator can read it.
     */
    Long id;
    public String name;
    public String sqlOperator;
    public String secondSqlOperator;
    public String valuePrefix;
    public String valueSuffix;

    public Operator() {}

    /**
     * The only constructor that sets id and secondSqlOperator; note that id comes last, after the
     * two value strings.
     */
    public Operator(String name, String sqlOperator, String secondSqlOperator, String valuePrefix,
                    String valueSuffix, Long id) {
        this.id = id;
        this.name = name;
        this.sqlOperator = sqlOperator;
        this.secondSqlOperator = secondSqlOperator;
        this.valuePrefix = valuePrefix;
        this.valueSuffix = valueSuffix;
    }

    /**
     * Leaves id and secondSqlOperator null.
     */
    public Operator(String name, String sqlOperator, String valuePrefix, String valueSuffix) {
        this.name = name;
        this.sqlOperator = sqlOperator;
        this.secondSqlOperator = null;
        this.valuePrefix = valuePrefix;
        this.valueSuffix = valueSuffix;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean sameSame = false;

        if (object != null && Operator.class.isAssignableFrom(object.getClass()))
        {
            Operator check = (Operator) object;
            // Null-safe on both fields: two nulls match, and a null never matches a value.
            sameSame = (this.name == null ? check.name == null : this.name.equals(check.name))
                       && (this.sqlOperator == null ? check.sqlOperator == null : this.sqlOperator.equals(check.sqlOperator));
        }

        return sameSame;
    }

    @Override
    public int hashCode()
    {
        int hash = 3;
        // name is mixed in before sqlOperator, so swapping the two strings between instances
        // usually changes the hash; both null gives 8427.
        hash = 53 * hash + (null == name ? 0 : name.hashCode());
        hash = 53 * hash + (null == sqlOperator ? 0 : sqlOperator.hashCode());
        return hash;
    }


    @Override
    public String toString() {
        // Returns null when name was never set.
        return name;
    }

}
