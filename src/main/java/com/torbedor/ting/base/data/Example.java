/*
 * Walks through the data layer in order: describe a table with DataBaseSchema, wrap it in a
 * GenericDataTable for SampleEntity, insert rows, then query them with WhereSegment and
 * OrderSegment.
 */
package com.torbedor.ting.base.data;

import android.content.Context;

import com.torbedor.ting.base.data.autosql.OrderSegment;
import com.torbedor.ting.base.data.autosql.WhereSegment;

public class Example {

    public Example(Context context) {
        /**
         * DataBaseSchema 负责描述数据这个数据的基本元信息：库名/表名/字段信息等
         */
        DataBaseSchema sampleDataBaseSchema = new DataBaseSchema(SampleEntity.class);
        sampleDataBaseSchema.setDataBaseName("sa_dync_db");
        sampleDataBaseSchema.setTableName("sa_dync_table");
        sampleDataBaseSchema.setDataBaseVersion(1);

        // Each DataField pairs a table column with a SampleEntity field name; the _id column is
        // skipped when the create statement is built, since the schema always declares its own
        // autoincrement key.
        sampleDataBaseSchema.addDataField(new DataField("_id", "tid", DataField.DataType.Text));
        sampleDataBaseSchema.addDataField(new DataField("t_a", "a", DataField.DataType.Text));
        sampleDataBaseSchema.addDataField(new DataField("t_b", "b", DataField.DataType.Text));
        sampleDataBaseSchema.addDataField(new DataField("t_c", "c", DataField.DataType.Integer));
        sampleDataBaseSchema.addDataField(new DataField("t_d", "d", DataField.DataType.Long));

        /**
         * 构造GenericDataTable<Entity> 为SampleEntity 的数据表格操作模型,其中需要关联对应的DataBaseSchema
         */
        GenericDataTable<SampleEntity> genericDataTable = new GenericDataTable<>(context, sampleDataBaseSchema);


        /**
         * 模型构造完成后，即可进行数据操作了
         */
        SampleEntity sampleEntity1 = new SampleEntity();
        sampleEntity1.setA("a1");
        sampleEntity1.setB("b1");
        sampleEntity1.setC(1);
        sampleEntity1.setD(1L);
        // Entities 1 and 2 share c = 1, stored in column t_c, so the t_c query below targets those
        // two.
        genericDataTable.insertOrUpdate(sampleEntity1);

        SampleEntity sampleEntity2 = new SampleEntity();
        sampleEntity2.setA("a2");
        sampleEntity2.setB("b2");
        sampleEntity2.setC(1);
        sampleEntity2.setD(2L);
        genericDataTable.insertOrUpdate(sampleEntity2);

        SampleEntity sampleEntity3 = new SampleEntity();
        sampleEntity3.setA("a3");
        sampleEntity3.setB("b3");
        sampleEntity3.setC(3);
        sampleEntity3.setD(3L);
        genericDataTable.insertOrUpdate(sampleEntity3);

        /**
         * 查询功能
         * 查询需要构造对应的WhereSegment
         */
        //select * from sa_dync_table where t_b = 'b3';
        genericDataTable.where(WhereSegment.equals("t_b", "b3"), OrderSegment.empty());
        //select * from sa_dync_table where t_c = 1, as an array
        genericDataTable.where(WhereSegment.equals("t_c", 1L), OrderSegment.empty()).toArray();

    }

}
