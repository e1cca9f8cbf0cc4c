/*
 * ORMLite row for the "token" table: an integer id key and an app instance id.
 */
package com.yy.yyudbsec.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "token")
public class TokenData {

    @DatabaseField(columnName = "id", id = true)
    public int mId;

    @DatabaseField(columnName = "app_inst_id")
    public String mAppInstId;

}
