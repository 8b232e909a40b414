package DravoNex;

public abstract class DefinitionEntity extends EntityBase implements DefinitionProvider, RelationalEntity {
    TableDefinition definition;

    public DefinitionEntity(String paramString, RelationalEntity paramRelationalEntity, TableDefinition paramTableDefinition) {
        super(paramString, paramRelationalEntity);
        setDefinition(paramTableDefinition);
        this.definition = paramTableDefinition;
    }

    @Override
    protected EntityColumn createColumn(int paramInt1, int paramInt2)
    {
        String str = getLabel();
        if (str == null) {
            str = "";
        }
        return new EntityColumn(paramInt1, "", "", str, str, getBaseTableName(), getBaseColumnName(), 16, 0, 1, 
            0, 0, false, false, false, true, true, false, false, null, null, null);
    }

    @Override
    public TableDefinition getDefinition() {
        return this.definition;
    }
}
