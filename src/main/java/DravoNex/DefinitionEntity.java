package DravoNex;

public abstract class DefinitionEntity extends EntityBase implements DefinitionProvider, RelationalEntity {
    CreateTableDefinition definition;

    public DefinitionEntity(String paramString, RelationalEntity paramRelationalEntity, CreateTableDefinition paramTableDefinition) {
        super(paramString, paramRelationalEntity);
        setDefinition(paramTableDefinition);
        this.definition = paramTableDefinition;
    }

    @Override
    protected ColumnMeta createColumn(int paramInt1, int paramInt2)
    {
        String str = getLabel();
        if (str == null) {
            str = "";
        }
        return new ColumnMeta(paramInt1, "", "", str, str, getBaseTableName(), getBaseColumnName(), 16, 0, 1, 
            0, 0, false, false, false, true, true, false, false, null, null, null);
    }

    @Override
    public CreateTableDefinition getDefinition() {
        return this.definition;
    }
}
