package com.raltafen.dba.repository;

import com.raltafen.dba.filter.FilterExample;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.UpdateProvider;
import org.apache.ibatis.builder.annotation.ProviderContext;
import org.apache.ibatis.reflection.SystemMetaObject;

/**
 * Stand-in for the maker's data-access library: the common queries of a mapper on T. The table is
 * the class name less "PO" in snake case, the columns are the fields in upper snake case, and ID is
 * the key.
 */
public interface GenericRepository<T> {

    @SelectProvider(type = SqlBuilder.class, method = "selectByPrimaryKey")
    T selectByPrimaryKey(Object id);

    @SelectProvider(type = SqlBuilder.class, method = "selectByExample")
    List<T> selectByExample(FilterExample example);

    @InsertProvider(type = SqlBuilder.class, method = "insert")
    int insert(T record);

    @UpdateProvider(type = SqlBuilder.class, method = "updateByPrimaryKeySelective")
    int updateByPrimaryKeySelective(T record);

    /** Writes every field of record, nulls too, into the rows that example matches. */
    @UpdateProvider(type = SqlBuilder.class, method = "updateByExample")
    int updateByExample(@Param("record") T record, @Param("example") FilterExample example);

    @DeleteProvider(type = SqlBuilder.class, method = "deleteByPrimaryKey")
    int deleteByPrimaryKey(Object id);

    @DeleteProvider(type = SqlBuilder.class, method = "deleteByExample")
    int deleteByExample(FilterExample example);

    class SqlBuilder {

        public static String selectByPrimaryKey(Object id, ProviderContext context) {
            return "SELECT * FROM " + table(context) + " WHERE ID = #{id}";
        }

        public static String selectByExample(FilterExample example, ProviderContext context) {
            return "SELECT * FROM " + table(context) + where(example, "");
        }

        public static String insert(Object record, ProviderContext context) {
            List<String> fields = fields(context, record);
            return "INSERT INTO " + table(context)
                    + fields.stream().map(SqlBuilder::column).collect(Collectors.joining(", ", " (", ")"))
                    + fields.stream().map(field -> "#{" + field + "}").collect(Collectors.joining(", ", " VALUES (", ")"));
        }

        public static String updateByPrimaryKeySelective(Object record, ProviderContext context) {
            return "UPDATE " + table(context) + set(fields(context, record), "") + " WHERE ID = #{id}";
        }

        public static String updateByExample(Map<String, Object> params, ProviderContext context) {
            return "UPDATE " + table(context) + set(fields(context, null), "record.")
                    + where((FilterExample) params.get("example"), "example.");
        }

        public static String deleteByPrimaryKey(Object id, ProviderContext context) {
            return "DELETE FROM " + table(context) + " WHERE ID = #{id}";
        }

        public static String deleteByExample(FilterExample example, ProviderContext context) {
            return "DELETE FROM " + table(context) + where(example, "");
        }

        /** The conditions of example, each value a parameter found under prefix, and its order. */
        private static String where(FilterExample example, String prefix) {
            StringJoiner where = new StringJoiner(" AND ", " WHERE ", "").setEmptyValue("");
            for (int i = 0; i < example.getCriteria().size(); i++) {
                FilterExample.Criterion criterion = example.getCriteria().get(i);
                String value = "#{" + prefix + "criteria[" + i + "].value";
                where.add(criterion.getCondition() + " " + (!criterion.isListValue() ? value + "}"
                        : IntStream.range(0, ((List<?>) criterion.getValue()).size())
                        .mapToObj(j -> value + "[" + j + "]}").collect(Collectors.joining(", ", "(", ")"))));
            }
            return where + (example.getOrderByClause() == null ? "" : " ORDER BY " + example.getOrderByClause());
        }

        private static Class<?> entity(ProviderContext context) {
            ParameterizedType type = (ParameterizedType) context.getMapperType().getGenericInterfaces()[0];
            return (Class<?>) type.getActualTypeArguments()[0];
        }

        private static String table(ProviderContext context) {
            return snake(entity(context).getSimpleName().replaceAll("PO$", "")).substring(1).toLowerCase();
        }

        /** The fields of T; with a record, only those that it holds a value for. */
        private static List<String> fields(ProviderContext context, Object record) {
            return Arrays.stream(entity(context).getDeclaredFields())
                    .filter(field -> !Modifier.isStatic(field.getModifiers())).map(Field::getName)
                    .filter(field -> record == null || SystemMetaObject.forObject(record).getValue(field) != null)
                    .collect(Collectors.toList());
        }

        private static String set(List<String> fields, String prefix) {
            return fields.stream().filter(field -> !"id".equals(field))
                    .map(field -> column(field) + " = #{" + prefix + field + "}").collect(Collectors.joining(", ", " SET ", ""));
        }

        private static String column(String field) {
            return snake(field).toUpperCase();
        }

        private static String snake(String name) {
            return name.replaceAll("([A-Z])", "_$1");
        }
    }
}
