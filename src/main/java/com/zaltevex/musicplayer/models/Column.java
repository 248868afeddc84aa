/*
 * Describes a column by display name, column name and operator group; equality and hashing depend
 * on name and columnName alone, so a freshly built instance can match a stored one.
 */
package com.zaltevex.musicplayer.models;

/**
 * Equality and hashing use only name and columnName. Two columns with different id or
 * operatorGroup compare equal.
 */
public class Column {

    /**
     * Package-private so SmartCondition.setColumn in the same package can read it.
     */
    Long id;
    String name;
    public String columnName;
    public int operatorGroup;

    public Column(){
    }

    /**
     * The third argument is stored in operatorGroup.
     */
    public Column(String name, String columnName, int operatorGroup){
        this.name = name;
        this.columnName = columnName;
        this.operatorGroup = operatorGroup;
    }

    public Column(Long id, String name, String columnName, int operatorGroup){
        this.id = id;
        this.name = name;
        this.columnName = columnName;
        this.operatorGroup = operatorGroup;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean sameSame = false;

        if (object != null && Column.class.isAssignableFrom(object.getClass()))
        {
            Column check = (Column) object;
            // Each field is compared null-safely: two nulls match, and a null never matches a
            // value.
            sameSame = (this.columnName == null ? check.columnName == null : this.columnName.equals(check.columnName))
                    && (this.name == null ? check.name == null : this.name.equals(check.name));
        }

        return sameSame;
    }

    @Override
    public int hashCode()
    {
        // With both fields null this gives 53 * (53 * 3) = 8427; equal instances always hash alike
        // because only the fields that equals checks are mixed in.
        int hash = 3;
        hash = 53 * hash + (null == columnName ? 0 : columnName.hashCode());
        hash = 53 * hash + (null == name ? 0 : name.hashCode());
        return hash;
    }

    @Override
    public String toString(){
        // Returns null when name was never set, as with the no-argument constructor.
        return name;
    }

}
