package com.zaltevex.musicplayer.models;

/**
 * Equality and hashing use only name and value. Two columns with different id or position compare
 * equal.
 */
public class Column {

    Long id;
    String name;
    public String value;
    public int position;

    public Column(){
    }

    /**
     * The third argument is stored in position.
     */
    public Column(String name, String value, int type){
        this.name = name;
        this.value = value;
        this.position = type;
    }

    public Column(Long id, String name, String value, int type){
        this.id = id;
        this.name = name;
        this.value = value;
        this.position = type;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean sameSame = false;

        if (object != null && Column.class.isAssignableFrom(object.getClass()))
        {
            Column check = (Column) object;
            sameSame = (this.value == null ? check.value == null : this.value.equals(check.value))
                    && (this.name == null ? check.name == null : this.name.equals(check.name));
        }

        return sameSame;
    }

    @Override
    public int hashCode()
    {
        int hash = 3;
        // Hashes the same two fields that equals compares, so equal columns hash alike.
        hash = 53 * hash + (null == value ? 0 : value.hashCode());
        hash = 53 * hash + (null == name ? 0 : name.hashCode());
        return hash;
    }

    @Override
    public String toString(){
        return name;
    }

}
